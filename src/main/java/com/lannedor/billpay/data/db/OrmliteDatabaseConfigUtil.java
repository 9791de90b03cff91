/*
 * Writes the ORMLite table configuration for a fixed list of entity classes into the app's raw
 * resource file, run as a standalone Java program rather than on the device.
 */
package com.lannedor.billpay.data.db;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class OrmliteDatabaseConfigUtil extends OrmLiteConfigUtil {

    /**
     * Only these six classes get entries in the generated config.
     */
    private static final Class<?>[] classes = new Class[] {
            Card.class,Bill.class,PayBill.class,Provider.class,PayWay.class,
            HousesUnit.class
    };

    public static void main(String[] args) throws IOException, SQLException {
        // The path is relative to the working directory, so this must be launched from the project
        // root that contains the app module.
        String ormLiteConfigFullPath = System.getProperty("user.dir") + "/app/src/main/res/raw/ormlite_config.txt";
        File configFile = new File(ormLiteConfigFullPath);
        if(configFile.exists())
        {
            // An existing config is deleted before rewriting; the new File is a fresh handle for
            // the same path.
            configFile.delete();
            configFile = new File(ormLiteConfigFullPath);
        }
        OrmLiteConfigUtil.writeConfigFile(configFile,classes);
    }
}
