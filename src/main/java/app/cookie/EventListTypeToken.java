package app.cookie;

import java.util.List;

import model.CookieEvent;

/**
 * Type token needed for deserializing a list of CookieEvent with Gson
 */
public final class EventListTypeToken extends com.google.gson.reflect.TypeToken<List<? extends CookieEvent>> {
}
