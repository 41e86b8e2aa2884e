/*
 * Keeps a thread-safe registry of listeners and fans notifications out to them. Each listener sits
 * in the shared list behind a Reference: a plain WeakReference lets the listener be garbage
 * collected, while the listener-taking methods wrap it in StrongReference so it stays alive. Every
 * read or change of the list holds _listenerReferencesLock, and entries whose referent has gone
 * are dropped lazily by the lookup and removal methods. notifyListeners works on a snapshot from
 * getListeners and runs the handler outside the lock, routing handler and notifyNewListener
 * exceptions to the optional IExceptionHandler instead of throwing them.
 */
package com.lorvadex.utilities.notifications;

import com.lorvadex.utilities.delegates.Action1;
import com.lorvadex.utilities.delegates.Action2;
import com.lorvadex.utilities.exceptions.IExceptionHandler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SimpleNotifier<TListener> {

	// Fields
	protected IExceptionHandler _exceptionHandler;
	/**
	 * Dedicated monitor guarding _listenerReferences; Java monitors are reentrant, so
	 * removeListenerReference can call removeListener while already holding it.
	 */
	protected final Object _listenerReferencesLock = new Object();
	/**
	 * Registrations in insertion order; the same listener can appear more than once when added
	 * through the batch methods, which do not remove earlier entries.
	 */
	protected List<Reference<TListener>> _listenerReferences = new ArrayList<Reference<TListener>>();

	//#region Public Methods

	public boolean addListener(TListener listener)
	{
		return addListener(listener, false);
	}

	public boolean addListener(TListener listener, boolean notify)
	{
		// The StrongReference keeps the listener reachable so it is never purged as collected; a
		// null listener yields a StrongReference whose get() is null, so the call returns false.
		return addListenerReference(new StrongReference<TListener>(listener), notify);
	}

	public boolean addListenerReference(Reference<TListener> listenerReference)
	{
		return addListenerReference(listenerReference, false);
	}

	public boolean addListenerReference(Reference<TListener> listenerReference, boolean notify)
	{
		boolean result = false;
		if(listenerReference != null) {
			// The referent is read once into a local so a weak referent collected mid-call cannot
			// turn null between the check and the notify.
			TListener listener = listenerReference.get();
			if(listener != null) {
				synchronized(_listenerReferencesLock) {
					// Drop any existing registration of the same listener first
					removeListenerReference(listenerReference);
					// After the removal above, re-adding the same reference or another reference
					// to an equal listener leaves a single entry; ArrayList.add always returns
					// true, so the result is true whenever the listener was non-null.
					result = _listenerReferences.add(listenerReference);
				}
				// The new-listener hook runs after the lock is released, so other threads can
				// register or notify while it executes.
				if(notify) {
					try {
						notifyNewListener(listener);
					} catch(Exception ex) {
						notifyException(ex);
					}
				}
			}
		}
		return result;
	}

	public boolean addListenerReferences(Reference<TListener>... listenerReferences)
	{
		return addListenerReferences(false, listenerReferences);
	}

	/**
	 * Appends each non-null reference with a live referent without removing earlier registrations,
	 * so duplicates are possible; null or empty input adds nothing and returns true.
	 */
	public boolean addListenerReferences(boolean notify, Reference<TListener>... listenerReferences) {
		boolean result = true;
		if(listenerReferences != null && listenerReferences.length > 0) {
			synchronized(_listenerReferencesLock) {
				for(Reference<TListener> listenerReference : listenerReferences) {
					if(listenerReference != null && listenerReference.get() != null) {
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			// Notification is a second pass outside the lock that re-reads each referent, so a
			// weak referent collected between the two passes is skipped.
			if(notify) {
				for(Reference<TListener> listenerReference : listenerReferences) {
					if(listenerReference != null) {
						TListener listener = listenerReference.get();
						if(listener != null) {
							try {
								notifyNewListener(listener);
							} catch(Exception ex) {
								notifyException(ex);
							}
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addListenerReferences(Collection<Reference<TListener>> listenerReferenceCollection)
	{
		return addListenerReferences(listenerReferenceCollection, false);
	}

	/**
	 * Same two passes as the varargs overload: append live references under the lock, then
	 * optionally notify outside it.
	 */
	public boolean addListenerReferences(Collection<Reference<TListener>> listenerReferenceCollection, boolean notify) {
		boolean result = true;
		if(listenerReferenceCollection != null && listenerReferenceCollection.size() > 0) {
			synchronized(_listenerReferencesLock) {
				for(Reference<TListener> listenerReference : listenerReferenceCollection) {
					if(listenerReference != null && listenerReference.get() != null) {
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			if(notify) {
				for(Reference<TListener> listenerReference : listenerReferenceCollection) {
					if(listenerReference != null) {
						TListener listener = listenerReference.get();
						if(listener != null) {
							try {
								notifyNewListener(listener);
							} catch(Exception ex) {
								notifyException(ex);
							}
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addListenerReferences(Iterable<Reference<TListener>> listenerReferenceIterable)
	{
		return addListenerReferences(listenerReferenceIterable, false);
	}

	/**
	 * Unlike the array and collection overloads there is no emptiness check, and when notify is
	 * true the iterable is walked twice, once to add and once to notify.
	 */
	public boolean addListenerReferences(Iterable<Reference<TListener>> listenerReferenceIterable, boolean notify) {
		boolean result = true;
		if(listenerReferenceIterable != null) {
			synchronized(_listenerReferencesLock) {
				for(Reference<TListener> listenerReference : listenerReferenceIterable) {
					if(listenerReference != null && listenerReference.get() != null) {
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			if(notify) {
				for(Reference<TListener> listenerReference : listenerReferenceIterable) {
					if(listenerReference != null) {
						TListener listener = listenerReference.get();
						if(listener != null) {
							try {
								notifyNewListener(listener);
							} catch(Exception ex) {
								notifyException(ex);
							}
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addListeners(TListener... listeners)
	{
		return addListeners(false, listeners);
	}

	/**
	 * Wraps each non-null listener in a StrongReference and appends it; skipped nulls still leave
	 * the result true.
	 */
	public boolean addListeners(boolean notify, TListener... listeners) {
		boolean result = true;
		if(listeners != null && listeners.length > 0) {
			synchronized(_listenerReferencesLock) {
				for(TListener listener : listeners) {
					if(listener != null) {
						StrongReference<TListener> listenerReference = new StrongReference<TListener>(listener);
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			if(notify) {
				for(TListener listener : listeners) {
					if(listener != null) {
						try {
							notifyNewListener(listener);
						} catch(Exception ex) {
							notifyException(ex);
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addListeners(Collection<TListener> listenerCollection)
	{
		return addListeners(listenerCollection, false);
	}

	/**
	 * Collection counterpart of the varargs overload, with the same append-then-notify passes.
	 */
	public boolean addListeners(Collection<TListener> listenerCollection, boolean notify) {
		boolean result = true;
		if(listenerCollection != null && listenerCollection.size() > 0) {
			synchronized(_listenerReferencesLock) {
				for(TListener listener : listenerCollection) {
					if(listener != null) {
						StrongReference<TListener> listenerReference = new StrongReference<TListener>(listener);
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			if(notify) {
				for(TListener listener : listenerCollection) {
					if(listener != null) {
						try {
							notifyNewListener(listener);
						} catch(Exception ex) {
							notifyException(ex);
						}
					}
				}
			}
		}
		return result;
	}

	public boolean addListeners(Iterable<TListener> listenerIterable)
	{
		return addListeners(listenerIterable, false);
	}

	/**
	 * Iterable counterpart; only a null iterable is skipped outright, an empty one simply adds
	 * nothing.
	 */
	public boolean addListeners(Iterable<TListener> listenerIterable, boolean notify) {
		boolean result = true;
		if(listenerIterable != null) {
			synchronized(_listenerReferencesLock) {
				for(TListener listener : listenerIterable) {
					if(listener != null) {
						StrongReference<TListener> listenerReference = new StrongReference<TListener>(listener);
						if(!_listenerReferences.add(listenerReference)) {
							result = false;
						}
					}
				}
			}
			if(notify) {
				for(TListener listener : listenerIterable) {
					if(listener != null) {
						try {
							notifyNewListener(listener);
						} catch(Exception ex) {
							notifyException(ex);
						}
					}
				}
			}
		}
		return result;
	}

	public void cleanupListeners() {
		synchronized(_listenerReferencesLock) {
			// Walks from the end so removing index i never shifts an entry not yet visited; with
			// entries [A, dead, B] it checks B, removes index 1, then checks A.
			for(int i = _listenerReferences.size() - 1; i >= 0; --i) {
				try {
					Reference<TListener> listenerReference = _listenerReferences.get(i);
					TListener listener = listenerReference.get();
					if(listener == null) {
						_listenerReferences.remove(i);
					}
				} catch(IndexOutOfBoundsException ioobex) {
					ioobex.printStackTrace();
				}
			}
		}
	}

	public void clearListeners()
	{
		synchronized(_listenerReferencesLock) {
			_listenerReferences.clear();
		}
	}

	public TListener getListener(int index)
	{
		synchronized(_listenerReferencesLock) {
			// Throws IndexOutOfBoundsException for an index outside the list; if the referent
			// there has been collected the entry is removed and null is returned, which shifts
			// later indices down by one.
			Reference<TListener> listenerReference = _listenerReferences.get(index);
			TListener listener = listenerReference.get();
			if(listener == null) {
				_listenerReferences.remove(index);
			}
			return listener;
		}
	}

	public List<TListener> getListeners()
	{
		List<TListener> result;

		// Retrieve the total number of listener references...
		synchronized(_listenerReferencesLock) {
			int numListenerReferences = _listenerReferences.size();

			// Prepare the list to be returned of the appropriate size...
			result = new ArrayList<TListener>(numListenerReferences);

			// Iterate over each listener, attempt to retrieve a strong reference to it, then
			// add it to the result list if the reference is still valid...
			for(int i = numListenerReferences - 1; i >= 0; --i) {
				try {
					Reference<TListener> listenerReference = _listenerReferences.get(i);
					TListener listener = listenerReference.get();
					if(listener == null) {
						_listenerReferences.remove(i);
					} else {
						// Because the loop runs backwards, the returned list holds listeners in
						// reverse registration order, so notifyListeners reaches the most recently
						// added listener first.
						result.add(listener);
					}
				} catch(IndexOutOfBoundsException ioobex) {
					ioobex.printStackTrace();
				}
			}
		}

		// The returned list is a fresh snapshot, so callers can iterate it after the lock is
		// released while other threads change the registry.
		return result;
	}

	public void notifyException(Exception ex)
	{
		// Reading the field once into a local means a concurrent setExceptionHandler(null) cannot
		// cause a null dereference between the check and the call.
		IExceptionHandler exceptionHandler = _exceptionHandler;
		if(exceptionHandler != null) {
			exceptionHandler.onException(ex);
		}
	}

	/**
	 * The handler runs on a snapshot outside the lock, so a listener removed during the loop may
	 * still receive this call, and one added during it waits for the next notification.
	 */
	public void notifyListeners(Action1<TListener> handler)
	{

		// Iterate over each listener... 
		for(TListener listener : getListeners()) {
			// Invoke the specified handler with the current listener, but while
			// trapping and raising all exceptions...
			try {
				handler.invoke(listener);
			} catch(Exception ex) {
				notifyException(ex);
			}
		}

	}

	/**
	 * Passes the same arguments object to every listener; like the one-argument form it walks a
	 * snapshot in reverse registration order.
	 */
	public <TArguments> void notifyListeners(Action2<TListener, TArguments> handler, TArguments arguments)
	{

		// Iterate over each listener... 
		for(TListener listener : getListeners()) {
			// Invoke the specified handler with the current listener, but while
			// trapping and raising all exceptions...
			try {
				handler.invoke(listener, arguments);
			} catch(Exception ex) {
				notifyException(ex);
			}
		}

	}

	public TListener removeListener(int index)
	{
		synchronized(_listenerReferencesLock) {
			// Removes by position without purging collected entries first; the returned listener
			// is null when its referent was already collected, and an out-of-range index throws
			// IndexOutOfBoundsException.
			Reference<TListener> listenerReference = _listenerReferences.remove(index);
			TListener listener = listenerReference.get();
			listenerReference.clear();
			return listener;
		}
	}

	public boolean removeListener(TListener listener)
	{

		// Cleanup...
		cleanupListeners();

		// If the reference to the listener passed to this method is null, then
		// we can't remove it, right?
		boolean result = false;
		if(listener == null) {
			return result;
		}

		// Otherwise, iterate over the available listener references and attempt
		// to remove every instance of the specified listener object...
		synchronized(_listenerReferencesLock) {
			// Compares by equals rather than identity and removes every entry whose referent
			// equals the listener, including duplicates from batch adds; walking backwards keeps
			// the unvisited indices stable.
			for(int i = _listenerReferences.size() - 1; i >= 0; --i) {
				try {

					// Retrieve the current listener reference and also use it to
					// attempt retrieval of the listener object...
					Reference<TListener> listenerReference = _listenerReferences.get(i);
					TListener listener1 = listenerReference.get();

					// If the referenced object is null, then the referrent has been
					// garbage collected, so we should get rid of it...
					if(listener1 == null) {
						_listenerReferences.remove(i);
						continue;
					}

					// Otherwise, we'll compare the referenced object with the passed
					// in object... If they equal one another, then we'll clear the
					// weak reference because we're about to remove it, and then specify
					// that it has, in fact, been removed from the list...
					if(listener.equals(listener1)) {
						listenerReference.clear();
						_listenerReferences.remove(i);
						result = true;
					}

				} catch(IndexOutOfBoundsException ioobex) {
					ioobex.printStackTrace();
				}
			}
		}

		// Return the result...
		return result;
	}

	/**
	 * Matches in two ways: the exact Reference object, which java.lang.ref.Reference compares by
	 * identity, and through removeListener any other reference whose referent equals this one's.
	 */
	public boolean removeListenerReference(Reference<TListener> listenerReference)
	{

		boolean result = false;
		if(listenerReference == null) {
			return result;
		}

		boolean removeYielded;

		synchronized(_listenerReferencesLock) {

			removeYielded = false;
			// Loops because the same reference object may have been appended more than once.
			while(_listenerReferences.remove(listenerReference)) {
				removeYielded = true;
			}
			{
				// If the referent has been collected, get() returns null and removeListener only
				// purges dead entries and returns false.
				TListener listener = listenerReference.get();
				if(removeListener(listener)) {
					removeYielded = true;
				}
			}

		}

		if(removeYielded) {
			result = true;
		}

		return result;
	}

	public void setExceptionHandler(IExceptionHandler exceptionHandler)
	{
		// Affects later notifications only; passing null makes callback exceptions be discarded.
		_exceptionHandler = exceptionHandler;
	}

	//#endregion

	//#region Protected Methods

	public void notifyNewListener(TListener listener)
	{
	}

	//#endregion

	//#region StrongReference Class

	// Nested Types
	private static class StrongReference<T> extends WeakReference<T> {
		// Fields
		private final T _referent;

		public StrongReference(T referent)
		{
			// Passing null to WeakReference leaves the superclass holding nothing, while _referent
			// keeps a hard reference to the listener.
			super(null);
			_referent = referent;
		}

		/**
		 * Returns the hard-held referent regardless of garbage collection, so cleanup and lookups
		 * treat the entry as live until it is removed explicitly.
		 */
		@Override
		public T get()
		{
			return _referent;
		}

	}

	//#endregion

}
