package app.cookie;

import java.util.List;

import k2.CookieEvent;

/**
 * Type token needed for deserializing a list of CookieEvent with Gson
 */
public final class EventListTypeToken extends y7.a_2<List<? extends CookieEvent>> {
}
