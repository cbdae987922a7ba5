/*
 * Wraps one shared xUtils DbManager, built from DbConfig's DaoConfig, to keep the user's info as a
 * single row. insertUserInfo clears the table and then saves, findUserInfo reads the first row,
 * and update and delete call straight through. getInstance must run first, because the instance
 * methods use the static manager it creates.
 */
package com.brarano.daiyustage.db;

import com.brarano.daiyustage.db.DbEntity.UserInfoEntity;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBHelper {
    private DBHelper(){};

    private static DBHelper dbHelper;

    private static DbManager dbManager;


    public static synchronized DBHelper getInstance(){
        if(dbManager == null){
            dbHelper = new DBHelper();
        }

        if (dbManager == null){
            DbManager.DaoConfig daoConfig = DbConfig.getDaoConfig();
            dbManager = x.getDb(daoConfig);
        }

        return dbHelper;
    }

    public boolean insertUserInfo(UserInfoEntity userInfo){
        boolean isSuccess = true;
        try {
            // Clearing the table first leaves only the new row, which findFirst then returns; a
            // DbException from either step makes this return false.
            deleteUserInfo();
            dbManager.saveOrUpdate(userInfo);
        } catch (DbException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    public UserInfoEntity findUserInfo(Class<UserInfoEntity> entityClass){
        UserInfoEntity userInfo = null;
        try {
            userInfo = dbManager.findFirst(entityClass);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void deleteUserInfo() throws DbException {
        dbManager.delete(UserInfoEntity.class);
    }

    public void updateUserInfo(UserInfoEntity userInfo) throws DbException {
        dbManager.update(userInfo);
    }

}
