/*
 * Serializes an object to JSON with Gson while skipping a fixed set of field names plus any names
 * the caller passes.
 */
package cn.obsavan.apps.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    /**
     * 排除指定属性，生成Model的json字符串
     *
     * @param model  Model类的实例
     * @param fields 排除的字段名
     * @return json字符串
     */
    public static String toJsonExcluding(Object model, String... fields) {

        // A null model yields an empty string rather than Gson's "null".
        if (model == null) {
            return "";
        }

        GsonBuilder builder = new GsonBuilder();

        for (ExclusionStrategy strategy : new ExclusionStrategy[]{new ExclusionStrategy() {

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {

                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {

                // Matching is by field name alone, so any field called id or position, in the
                // model or in nested objects, is omitted too.
                String[] extras = new String[]{"id", "baseObjId", "associatedModelsMapWithFK", "associatedModelsMapWithoutFK", "associatedModelsMapForJoinTable", "listToClearSelfFK", "listToClearAssociatedFK", "fieldsToSetToDefault", "position"};
                for (String extra : extras) {
                    if (attributes.getName().equals(extra)) {
                        return true;
                    }
                }

                for (String field : fields) {
                    if (attributes.getName().equals(field)) {
                        return true;
                    }
                }

                return false;
            }
        }}) {
            builder.setExclusionStrategies(strategy);
        }

        // Example: toJsonExcluding(m, "title") drops id, position and title along with the other
        // fixed names.
        return builder.create().toJson(model);
    }
}
