/*
 * Gson type token for ArrayList<Integer>, keeping the element type for deserialization despite
 * erasure.
 */
package cn.obsavan.apps.utils;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class IntListTypeToken extends TypeToken<ArrayList<Integer>> {
}
