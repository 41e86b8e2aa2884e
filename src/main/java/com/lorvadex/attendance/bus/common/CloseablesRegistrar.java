/*
 * Keeps a process-wide registry of Closeable objects so they can be closed in one call. Callers
 * fetch the lazily built singleton and register resources. close walks the list, closes each
 * non-null entry through Closeables.safeClose, then drops the list and the singleton.
 */
package com.lorvadex.attendance.bus.common;

import com.lorvadex.utilities.Closeables;
import com.lorvadex.utilities.data.collections.listeners.WeakList;

import java.io.Closeable;
import java.io.IOException;

public final class CloseablesRegistrar implements Closeable {
   private static volatile CloseablesRegistrar _instance;
   private static final Object _lock = new Object();

   public static CloseablesRegistrar getInstance() {
      if (_instance == null) {
         synchronized (_lock) {
            if (_instance == null) {
               _instance = new CloseablesRegistrar();
            }
         }
      }

      return _instance;
   }

   private WeakList<Closeable> _closeableList;
   private CloseablesRegistrar() {
      _closeableList = new WeakList<Closeable>();
   }

   public void register(Closeable closeable) {
      _closeableList.add(closeable);
   }

   @Override
   public void close() throws IOException {
      WeakList<Closeable> closeableList = _closeableList;
      if (closeableList != null) {
         for (Closeable closeable : closeableList) {
            if (closeable != null) {
               Closeables.safeClose(closeable);
            }
         }
      }

      _closeableList = null;
      // Clearing the singleton makes the next getInstance build a new, empty registrar.
      _instance = null;
   }
}
