/*
 * Static helpers for Gson parsing, reflection-based null checks, click throttling and response
 * cleanup; the Gson instance and the last-click time are shared by all callers.
 */
package app.demo.com.faceapk;

import com.google.gson.Gson;

import java.lang.reflect.Field;

public class JsonUtils {
    private static Gson GSON = new Gson();
    private static long lastClickTime;

    private static final int MIN_CLICK_DELAY_TIME = 2000;

    /**
     * Json转Bean
     *
     * @param json
     * @param clazz
     * @return
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        T target = null;
        try {
            // Any parse failure is printed and the method returns null.
            target = GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }


    // 判断对象中属性值是否全为空
    public static boolean isAllFieldNull(Object obj) throws Exception {
        Class<?> clazz = obj.getClass();// 得到类对象
        // Checks only the runtime class's own declared fields, not inherited ones. Primitive
        // fields box to non-null values, so any object that has one returns false.
        Field[] fs = clazz.getDeclaredFields();//得到属性集合
        boolean flag = true;
        for (Field f : fs) {//遍历属性
            f.setAccessible(true); // 设置属性是可以访问的(私有的也可以)
            Object val = f.get(obj);// 得到此属性的值
            if (val != null) {//只要有1个属性不为空,那么就不是所有的属性值都为空
                flag = false;
                break;
            }

        }
        return flag;
    }

    /**
     * 是否快速点击
     *
     * @return
     */
    public static boolean isFastClick() {
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        // Returns true when 2000 ms or more have passed since the previous call, and records the
        // time either way. For example, calls at 5000 and 6000 give true, then false.
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /***
     * 处理返回结果使之符合标准Json
     *
     * @param response
     * @return
     */
    public static String responseToJson(String response) {
        // Unquotes embedded arrays and drops every backslash, so {"a":"[1]"} becomes {"a":[1]}.
        String str = response.replaceAll("\"\\[", "[");
        String str2 = str.replaceAll("]\"", "]");
        return str2.replaceAll("\\\\", "");
    }

}
