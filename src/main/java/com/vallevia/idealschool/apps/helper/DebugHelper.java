/*
 * Lazily created singleton holding one debug flag; getInstance uses double-checked locking on the
 * volatile instance.
 */
package com.vallevia.idealschool.apps.helper;

public class DebugHelper {
    private static volatile DebugHelper instance=null;
    /**
     * Static and boxed, so getDebugModel returns null until setDebugModel is first called.
     */
    private static Boolean debugModel;
    private DebugHelper(){}

    public static DebugHelper getInstance(){
        if (instance==null){
            synchronized (DebugHelper.class){
                if (instance==null){
                    instance=new DebugHelper();
                }
            }
        }
        return instance;
    }

    public void setDebugModel(boolean value){
        debugModel = value;
    }

    public Boolean getDebugModel(){
        return debugModel;
    }
}
