/*
 * Looks up a generated resource id by reflection: it loads <package name>.R$<resPath> and reads
 * the static int field named resName, so ("drawable", "titlebar_back") reads
 * R$drawable.titlebar_back. Null or empty arguments and any lookup failure give -1, which
 * getCustomVarInStringResource turns into a null string.
 */
package com.tellatra.firealarm;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

/**
 * 辅助类,通过反射可以动态获取标识
 */

public class ResourceIdHelper {
	
    public static int getResourceId(Context context, String resPath, String resName) {
        if (null == context || TextUtils.isEmpty(resPath) || TextUtils.isEmpty(resName)) {
            return -1;
        }

        int resourceId = -1;
        try {
            String packageName = context.getPackageName();
            String rClassName = packageName + ".R$" + resPath;
            Class<?> clazz = Class.forName(rClassName);
            Field field = clazz.getField(resName);
            resourceId = field.getInt(clazz);
        } catch (Exception e) {
        	e.printStackTrace();        	
        }
        return resourceId;
    }
    
    /**
     * 从资源文件中获取自定义变量的数值。
     * 辅助函数。
     * 
     * @param context
     *            上下文对象
     * @param varName
     *            变量名称
     * @return 变量值
     * 
     */
    public static String getCustomVarInStringResource(Context context, String varName) {
        int resId = getResourceId(context, "string", varName);
        String value = null;
        if (resId != -1) {
            value = context.getString(resId);
        }

        return value;
    }
}
