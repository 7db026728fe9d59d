package com.vallevia.idealschool;

import com.vallevia.idealschool.data.DataClient;
import com.vallevia.idealschool.update.UpdateManager;

/**
 * Process-wide instances made in IdealSchoolApp.onCreate.
 */
public class G {
    /** The backend client; set before anything else runs. */
    public static DataClient API;

    public static UpdateManager UpdateManagerInstance;
}
