package cn.obsavan.apps.utils;

import com.google.gson.b_2;
import com.google.gson.j_2;

import fieldinfo.FieldInfo;

import java.lang.reflect.Field;

public class JsonUtils {

    /**
     * 排除指定属性，生成Model的json字符串
     *
     * @param model  Model类的实例
     * @param fields 排除的字段名
     * @return json字符串
     */
    public static String toJsonExcluding(Object model, String... fields) {

        // A null model yields an empty string, not "null".
        if (model == null) {
            return "";
        }

        j_2 builder = new j_2();

        for (b_2 strategy : new b_2[]{new b_2() {

            @Override
            public boolean a(Class<?> clazz) {

                return false;
            }

            @Override
            public boolean b(FieldInfo attributes) {

                // These names are always skipped in addition to the caller's fields. Matching is
                // by exact field name, whatever class declares the field.
                String[] extras = new String[]{"id", "baseObjId", "associatedModelsMapWithFK", "associatedModelsMapWithoutFK", "associatedModelsMapForJoinTable", "listToClearSelfFK", "listToClearAssociatedFK", "fieldsToSetToDefault", "position"};
                for (String extra : extras) {
                    if (((Field) attributes.field).getName().equals(extra)) {
                        return true;
                    }
                }

                for (String field : fields) {
                    if (((Field) attributes.field).getName().equals(field)) {
                        return true;
                    }
                }

                return false;
            }
        }}) {
            builder.a = builder.a.e(strategy, true, true);
        }

        return builder.a().g(model);
    }
}
