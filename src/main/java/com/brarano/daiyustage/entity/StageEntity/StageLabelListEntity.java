/*
 * Wraps a list of StageLabelEntity in the namearr field; the getter returns the stored reference,
 * which is null until it is set.
 */
package com.brarano.daiyustage.entity.StageEntity;

import java.util.List;

public class StageLabelListEntity {
    private List<StageLabelEntity> namearr;

    public List<StageLabelEntity> getNamearr() {
        return namearr;
    }

    public void setNamearr(List<StageLabelEntity> namearr) {
        this.namearr = namearr;
    }
}
