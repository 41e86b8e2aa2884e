package com.lorvadex.utilities;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains static helpers methods for reflection specific related operations
 */
public final class Reflection {

  /**
   * Gets the raw class of the type, or null if the type is neither a class,
   * a parameterized type nor a generic array type
   */
  @SuppressWarnings("rawtypes")
  public static Class<?> getClass(Type type) {
    if (type instanceof Class) {
      // Parameterized types are unwrapped to their raw class, and arrays of them are rebuilt as
      // real array classes. Type variables and wildcards fall through and return null.
      return (Class) type;
    } else if (type instanceof ParameterizedType) {
      return getClass(((ParameterizedType) type).getRawType());
    } else if (type instanceof GenericArrayType) {
      Type componentType = ((GenericArrayType) type)
          .getGenericComponentType();
      Class<?> componentClass = getClass(componentType);
      if (componentClass != null) {
        // A zero-length instance is created only to obtain the array class, for example String[]
        // from a String component.
        return Array.newInstance(componentClass, 0).getClass();
      }
    }

    return null;
  }

  /**
   * Gets the classes of the actual type arguments the child class provides
   * to the generic base class
   */
  @SuppressWarnings("unchecked")
  public static <T> List<Class<?>> getTypeArguments(Class<T> baseClass,
      Class<? extends T> childClass) {
    Map<Type, Type> resolvedTypes = new HashMap<Type, Type>();
    Type type = childClass;
    // start walking up the inheritance hierarchy until we hit baseClass
    while (!getClass(type).equals(baseClass)) {
      if (type instanceof Class) {
        // there is no useful information for us in raw types, so just keep
        // going.
        type = ((Class<?>) type).getGenericSuperclass();
      } else {
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<?> rawType = (Class<?>) parameterizedType.getRawType();

        Type[] actualTypeArguments = parameterizedType
            .getActualTypeArguments();
        TypeVariable<?>[] typeParameters = rawType.getTypeParameters();
        for (int i = 0; i < actualTypeArguments.length; i++) {
          // Each type variable of a superclass is mapped to the argument its subclass supplied, so
          // later variables can be chased back to concrete types.
          resolvedTypes.put(typeParameters[i], actualTypeArguments[i]);
        }

        // The walk stops without climbing when this is baseClass, so the loop condition ends it on
        // the next check.
        if (!rawType.equals(baseClass)) {
          type = rawType.getGenericSuperclass();
        }
      }
    }

    // finally, for each actual type argument provided to baseClass,
    // determine
    // (if possible)
    // the raw class for that type argument.
    Type[] actualTypeArguments;
    if (type instanceof Class) {
      // When baseClass was reached as a raw class, its own type variables are used, and they
      // resolve only if an entry was recorded for them.
      actualTypeArguments = ((Class<?>) type).getTypeParameters();
    } else {
      actualTypeArguments = ((ParameterizedType) type)
          .getActualTypeArguments();
    }
    List<Class<?>> typeArgumentsAsClasses = new ArrayList<Class<?>>();
    // resolve types by chasing down type variables.
    for (Type baseType : actualTypeArguments) {
      // This follows chains such as T to U to String. A variable with no recorded binding stays
      // unresolved, and getClass returns null for it.
      while (resolvedTypes.containsKey(baseType)) {
        baseType = resolvedTypes.get(baseType);
      }
      typeArgumentsAsClasses.add(getClass(baseType));
    }
    return typeArgumentsAsClasses;
  }
}
