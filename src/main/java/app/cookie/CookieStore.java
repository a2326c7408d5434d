package app.cookie;

import java.util.List;

import model.Cookie;
import model.CookieEvent;

/**
 * Persistence for one cookie and its event list.
 */
public interface CookieStore {
    /* Save the events in storage */
    void saveEvents(List<CookieEvent> events);

    /* Retrieve stored events */
    List<CookieEvent> getEvents();

    Cookie getCookie();
    void saveCookie(Cookie cookie);

}
