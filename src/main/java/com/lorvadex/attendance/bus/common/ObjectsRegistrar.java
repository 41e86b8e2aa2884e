/*
 * Keeps a process-wide map from string keys to arbitrary objects, reached through a lazily built
 * singleton. Values go in with register and come back through get or unregister, cast to the
 * caller's type. close empties the map and clears the singleton, so the next getInstance starts
 * fresh.
 */
package com.lorvadex.attendance.bus.common;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;

public final class ObjectsRegistrar implements Closeable {
   private static volatile ObjectsRegistrar _instance;
   private static final Object _lock = new Object();

   public static ObjectsRegistrar getInstance() {
      if (_instance == null) {
         synchronized (_lock) {
            if (_instance == null) {
               _instance = new ObjectsRegistrar();
            }
         }
      }

      return _instance;
   }

   private HashMap<String, Object> _objectMap;
   private ObjectsRegistrar() {
      _objectMap = new HashMap<String, Object>();
   }

   @Override
   public void close() throws IOException {
      HashMap<String, Object> objectMap = _objectMap;
      if (objectMap != null) {
         objectMap.clear();
         _objectMap = null;
         _instance = null;
      }
   }

   /**
    * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
    * assignment, not here.
    */
   public <TObject> TObject get(String key) {
      return (TObject)_objectMap.get(key);
   }

   public boolean containsKey(String key) {
      return _objectMap.containsKey(key);
   }

   public <TObject> TObject register(String key, TObject value) {
      _objectMap.put(key, value);
      return value;
   }

   public <TObject> TObject unregister(String key) {
      return (TObject)_objectMap.remove(key);
   }
}
