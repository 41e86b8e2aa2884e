/*
 * Wraps Android SharedPreferences behind typed getters and setters for two stores: an
 * application-wide file and a per-user file. The abstract base resolves the file on every call
 * through getSharedPreferencesName, so each subclass only chooses the file name and converts
 * values. The shared static Application and User instances are the entry points. Application
 * values cover environment selection, admin mode, the signed-in user and the auth token, and the
 * user and token are stored as JSON strings through the shared object mapper. User values are
 * reachable only while the application state machine reports a signing-in or signed-in session,
 * because that file name embeds the username and environment.
 */
package com.lorvadex.attendance.bus.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.lorvadex.attendance.bus.App;
import com.lorvadex.attendance.bus.R;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.common.serialization.JsonUtility;
import com.lorvadex.attendance.bus.models.authentication.AuthToken;
import com.lorvadex.attendance.bus.models.users.SystemUser;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.utilities.Objects;
import com.lorvadex.utilities.Strings;

import java.io.IOException;

public abstract class Preferences {
   /**
    * Stores settings that do not depend on who is signed in; its file name is fixed from a string
    * resource, so it is usable before sign-in.
    */
   public static class ApplicationPreferences extends Preferences {
      public static final String TAG = "ApplicationPreferences";

      private String _fileName = App.getContext().getString(R.string.pref_file_application_preferences);

      public void clearWebServiceAuthToken() {
         this.removeValue(Keys.WEB_SERVICE_AUTH_TOKEN);
      }

      public boolean getAdminModeEnabled() {
         return this.getBooleanValue(Keys.ADMIN_MODE_ENABLED, false);
      }
      /**
       * Falls back to the resource default when the override is missing, empty or whitespace-only,
       * then normalises the result; for example, a stored override of " Staging " returns
       * "staging".
       */
      public String getEnvironment() {
         String environment = getStringValue(Keys.ENVIRONMENT_OVERRIDE, null);
         if (Strings.isNullOrWhitespace(environment)) {
            environment = App.getContext().getString(R.string.default_environment);
         }

         return environment.trim().toLowerCase();
      }
      /**
       * Unlike getEnvironment, only a missing value falls back to the default; a stored
       * whitespace-only override is kept and trims to an empty result.
       */
      public String getEnvironmentModifier() {
         String environmentModifier = this.getStringValue(Keys.ENVIRONMENT_MODIFIER_OVERRIDE, null);
         if (environmentModifier == null) {
            environmentModifier = App.getContext().getString(R.string.default_environment_modifier);
         }

         return environmentModifier.trim().toLowerCase();
      }
      /**
       * The user is stored as JSON; a parse failure is logged and yields null, the same result as
       * having no stored user.
       */
      public SystemUser getAuthenticatedUser() {
         SystemUser user = null;
         String userJson = this.getStringValue(Keys.AUTHENTICATED_USER, null);
         if (userJson != null) {
            try {
               user = JsonUtility.getObjectMapper().readValue(userJson, SystemUser.class);
            } catch (IOException e) {
               LogUtility.logError(TAG, e);
            }
         }

         return user;
      }
      /**
       * Mirrors getAuthenticatedUser: unreadable JSON is logged and treated as no token.
       */
      public AuthToken getWebServiceAuthToken() {
         AuthToken authToken = null;
         String authTokenJson = this.getStringValue(Keys.WEB_SERVICE_AUTH_TOKEN, null);
         if (authTokenJson != null) {
            try {
               authToken = JsonUtility.getObjectMapper().readValue(authTokenJson, AuthToken.class);
            } catch (IOException e) {
               LogUtility.logError(TAG, e);
            }
         }

         return authToken;
      }
      /**
       * Trimmed on write by the setter and again on read, so whitespace stored by any other writer
       * is also removed.
       */
      public String getWebServiceRegistrationId() {
         return Strings.safeTrim(getStringValue(Keys.WEB_SERVICE_REGISTRATION_ID, null));
      }

      @Override
      public String getSharedPreferencesName() {
         return this._fileName;
      }

      public void setAdminModeEnabled(boolean enabled) {
         this.setBooleanValue(Keys.ADMIN_MODE_ENABLED, enabled);
      }
      /**
       * A null user, or a serialization failure, writes a null string, which SharedPreferences
       * treats as removing the key, so the previous user is not kept.
       */
      public void setAuthenticatedUser(SystemUser authenticatedUser) {
         String userJson = null;
         if (authenticatedUser != null) {
            try {
               userJson = JsonUtility.getObjectMapper().writeValueAsString(authenticatedUser);
            } catch (JsonProcessingException e) {
               LogUtility.logError(TAG, e);
            }
         }

         this.setStringValue(Keys.AUTHENTICATED_USER, userJson);
      }
      /**
       * Same rule as setAuthenticatedUser: a null or unserializable token clears the stored token.
       */
      public void setWebServiceAuthToken(AuthToken webServiceAuthToken) {
         String authTokenJson = null;
         if (webServiceAuthToken != null) {
            try {
               authTokenJson = JsonUtility.getObjectMapper().writeValueAsString(webServiceAuthToken);
            } catch (JsonProcessingException e) {
               LogUtility.logError(TAG, e);
            }
         }

         this.setStringValue(Keys.WEB_SERVICE_AUTH_TOKEN, authTokenJson);
      }
      public void setWebServiceRegistrationId(String webServiceRegistrationId) {
         setStringValue(Keys.WEB_SERVICE_REGISTRATION_ID, Strings.safeTrim(webServiceRegistrationId));
      }
   }
   /**
    * Key names come from string resources and are resolved when Keys is first initialised, so the
    * application context must already be available by then.
    */
   public static class Keys {
      public static final String ADMIN_MODE_ENABLED = App.getResourceString(R.string.pref_key_admin_mode_enabled);
      public static final String AUTHENTICATED_USER = App.getResourceString(R.string.pref_key_authenticated_user);
      public static final String DATA_SYNC_FREQUENCY = App.getResourceString(R.string.pref_key_data_sync_frequency);
      public static final String DATA_SYNC_OVER_WIFI_ONLY = App.getResourceString(R.string.pref_key_data_sync_over_wifi_only);
      public static final String ENVIRONMENT_MODIFIER_OVERRIDE = App.getResourceString(R.string.pref_key_environment_modifier_override);
      public static final String ENVIRONMENT_OVERRIDE = App.getResourceString(R.string.pref_key_environment_override);
      public static final String FORCE_ENVIRONMENT_OVERRIDE = App.getResourceString(R.string.pref_key_force_environment_override);
      public static final String HAS_CONFIGURED_LOCATION_REPORTING = App.getResourceString(R.string.pref_key_has_configured_location_reporting);
      public static final String KEEP_SCREEN_ON = App.getResourceString(R.string.pref_key_keep_screen_on);
      public static final String LAST_SELECTED_EVENT_ID = App.getResourceString(R.string.pref_key_last_selected_event_id);
      public static final String LAST_SELECTED_UNIVERSITY_NUMBER = App.getResourceString(R.string.pref_key_last_selected_university_number);
      public static final String LOCATION_REPORTING_ENABLED = App.getResourceString(R.string.pref_key_location_reporting_enabled);
      public static final String UNDO_TIME_LIMIT = App.getResourceString(R.string.pref_key_undo_time_limit);
      public static final String WEB_SERVICE_AUTH_TOKEN = App.getResourceString(R.string.pref_key_web_service_auth_token);
      public static final String WEB_SERVICE_REGISTRATION_ID = App.getResourceString(R.string.pref_key_web_service_registration_id);
   }
   public static class UserPreferences extends Preferences {
      /**
       * Defaults are parsed from string resources at class initialisation; a non-numeric resource
       * makes Integer.valueOf throw and the class fail to initialise.
       */
      public static final int DEFAULT_DATA_SYNC_FREQUENCY_MILLIS = Integer.valueOf(App.getContext().getResources().getString(R.string.default_data_sync_frequency_millis));
      public static final int DEFAULT_UNDO_TIME_LIMIT = Integer.valueOf(App.getContext().getResources().getString(R.string.default_undo_time_limit));

      private String _baseFileName = App.getContext().getString(R.string.pref_file_user_preferences);

      public int getDataSyncFrequency() {
         // The frequency is kept as a string under its key, so it is read with getStringValue and
         // converted by Objects.safeCastTo, with the resource default as fallback; getIntValue on
         // that key would throw ClassCastException.
         return Objects.safeCastTo(this.getStringValue(Keys.DATA_SYNC_FREQUENCY, null), Integer.class, DEFAULT_DATA_SYNC_FREQUENCY_MILLIS);
      }
      public boolean getDataSyncOverWifiOnly() {
         return this.getBooleanValue(Keys.DATA_SYNC_OVER_WIFI_ONLY, false);
      }
      public boolean getHasConfiguredLocationReporting() {
         return this.getBooleanValue(Keys.HAS_CONFIGURED_LOCATION_REPORTING, false);
      }
      public boolean getKeepScreenOn() {
         // Unlike the other flags here, keeping the screen on defaults to true when nothing is
         // stored.
         return this.getBooleanValue(Keys.KEEP_SCREEN_ON, true);
      }
      public String getLastSelectedEventId() {
         return this.getStringValue(Keys.LAST_SELECTED_EVENT_ID, null);
      }
      public String getLastSelectedUniversityNumber() {
         return this.getStringValue(Keys.LAST_SELECTED_UNIVERSITY_NUMBER, null);
      }
      public boolean getLocationReportingEnabled() {
         return this.getBooleanValue(Keys.LOCATION_REPORTING_ENABLED, false);
      }
      public int getUndoTimeLimit() {
         return Objects.safeCastTo(this.getStringValue(Keys.UNDO_TIME_LIMIT, null), Integer.class, DEFAULT_UNDO_TIME_LIMIT);
      }

      @Override
      public String getSharedPreferencesName() {
         // Builds a per-user, per-environment file name under the state machine's lock so session
         // and state are read together; for example, base "prefs_", user "user1" and environment
         // "prod" give "prefs_user1-prod".
         ApplicationStateMachine asm = ApplicationStateMachine.getInstance();
         synchronized (asm.Lock) {
            String username = asm.getUserSession() != null ? asm.getUserSession().getUsername() : null;
            // Since && binds tighter than ||, SigningIn is accepted whatever the username, while
            // SignedIn also needs a non-null username.
            if (asm.isInState(ApplicationStateMachine.States.SigningIn) ||
               asm.isInState(ApplicationStateMachine.States.SignedIn) && username != null) {
               return this._baseFileName + asm.getUserSession().getUsername() + "-" + asm.getAppEnvironment();
            }

            // Any other state makes every User getter or setter throw, since each access resolves
            // the file name first.
            throw new IllegalStateException("User preferences cannot be accessed until after user has signed in");
         }

      }

      public void setHasConfiguredLocationReporting(boolean value) {
         this.setBooleanValue(Keys.HAS_CONFIGURED_LOCATION_REPORTING, value);
      }
      public void setLastSelectedEventId(String value) {
         this.setStringValue(Keys.LAST_SELECTED_EVENT_ID, value);
      }
      public void setLastSelectedUniversityNumber(String value) {
         this.setStringValue(Keys.LAST_SELECTED_UNIVERSITY_NUMBER, value);
      }
      public void setLocationReportingEnabled(boolean value) {
         this.setBooleanValue(Keys.LOCATION_REPORTING_ENABLED, value);
      }
   }

   public static final String TAG = "Preferences";

   /**
    * Both instances are built when Preferences initialises, and their field initialisers read the
    * application context. User resolves its file on each call, so it follows whoever is currently
    * signed in.
    */
   public static ApplicationPreferences Application = new ApplicationPreferences();
   public static UserPreferences User = new UserPreferences();

   public boolean getBooleanValue(String key, boolean defaultValue) {
      return this.getSharedPreferences().getBoolean(key, defaultValue);
   }
   public float getFloatValue(String key, float defaultValue) {
      return this.getSharedPreferences().getFloat(key, defaultValue);
   }
   public int getIntValue(String key, int defaultValue) {
      return this.getSharedPreferences().getInt(key, defaultValue);
   }
   public long getLongValue(String key, long defaultValue) {
      return this.getSharedPreferences().getLong(key, defaultValue);
   }
   /**
    * Each call starts a new editor, so every setter below commits its own single change.
    */
   public SharedPreferences.Editor getEditor() {
      return this.getSharedPreferences().edit();
   }
   /**
    * Looked up on every call rather than cached, which lets the per-user file change between
    * calls; MODE_PRIVATE limits the file to this app.
    */
   public SharedPreferences getSharedPreferences() {
      return App.getContext().getSharedPreferences(this.getSharedPreferencesName(), Context.MODE_PRIVATE);
   }
   public abstract String getSharedPreferencesName();
   public String getStringValue(String key, String defaultValue) {
      return this.getSharedPreferences().getString(key, defaultValue);
   }
   public void removeValue(String key) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.remove(key);
      // apply updates the in-memory values at once and writes to disk in the background without
      // reporting failure.
      editor.apply();
   }
   public void setBooleanValue(String key, boolean value) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putBoolean(key, value);
      editor.apply();
   }
   public void setFloatValue(String key, float value) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putFloat(key, value);
      editor.apply();
   }
   public void setIntValue(String key, int value) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putInt(key, value);
      editor.apply();
   }
   public void setLongValue(String key, long value) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putLong(key, value);
      editor.apply();
   }
   /**
    * Passing null removes the key, which is how the JSON setters above clear values.
    */
   public void setStringValue(String key, String value) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putString(key, value);
      editor.apply();
   }
}
