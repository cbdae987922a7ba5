/*
 * Stand-in for the Tencent map SDK's licence helper that a.java asks whether a name and key
 * belong together. It holds no licences, so it accepts none.
 */
package com.tencent.map.b;

final class a$1 {
    a$1(a owner, byte unused) {
    }

    boolean a(String name, String code) {
        return false;
    }
}
