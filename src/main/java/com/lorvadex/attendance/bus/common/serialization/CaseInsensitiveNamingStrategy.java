package com.lorvadex.attendance.bus.common.serialization;

import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.introspect.AnnotatedField;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;

/**
 * Simple name-mapping that lets serialization system deal with property names that start with
 * a capital letter; to do this, simply convert leading capital letter to lower-case
 */

public class CaseInsensitiveNamingStrategy extends PropertyNamingStrategy {

    /**
     * All three hooks apply the same conversion so that field, getter and setter names agree for
     * one property.
     */
    @Override
    public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName) {
        return convert(defaultName);
    }

    @Override
    public String nameForGetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return convert(defaultName);
    }

    @Override
    public String nameForSetterMethod(MapperConfig<?> config, AnnotatedMethod method, String defaultName) {
        return convert(defaultName);
    }

    /**
     * Only the first character is lowered, so "FirstName" becomes "firstName" while "URL" becomes
     * "uRL"; an empty name is returned unchanged.
     */
    public String convert(String input) {

        char str[] = input.toCharArray();

        if (str.length == 0) { return input; }

        if (Character.isUpperCase(str[0])) { str[0] = Character.toLowerCase(str[0]); }

        return new String(str);
    }
}
