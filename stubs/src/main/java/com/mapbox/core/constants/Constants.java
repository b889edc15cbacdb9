// Stand-in for the maker's copy of the services core (com.mapbox.core): the services' default hosts.
// The maker's hosts are not known here, so both name MapConfig's default map server address.
package com.mapbox.core.constants;

public class Constants {
    public static final String BASE_API_URL = "http://203.0.113.10:8080";
    /** Used instead of BASE_API_URL while MapVT's debug mode is on. */
    public static final String BASE_API_URL_TEST = "http://203.0.113.10:8080";
}
