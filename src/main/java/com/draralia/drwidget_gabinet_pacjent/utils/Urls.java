/*
 * Holds request templates for the server API as paths without a host, plus helpers for the login
 * body, the host and token masking. Each template joins a path prefix with a path and a query
 * string. In that string, ##...## markers stand where callers must put the token, ids, dates or
 * city. Every template is fixed when the class loads and is filled in later by text replacement.
 * chooseProperlyCore supplies the host, createProperlyLoginLink the OAuth form body for a password
 * or refresh-token grant, and hideToken masks the token again.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

public class Urls {

    private static final String CORE_URL = "https://clinic-portal.example";
    private static final String CORE_TEST_URL = "https://demo.clinic-portal.example";

    /**
     * Templates built on API_URL pass the token as oauth_consumer_key, and those built on
     * GABINET_API_URL pass it as access_token; hideToken matches both keys.
     */
    private static final String API_URL = "/secure/api/mobile/";
    private static final String GABINET_API_URL = "/secure/api/v1/";

    /**
     * Markers are literal text in the templates and are meant to be replaced before a request; for
     * example, GET_ACTUAL_LOGGED_USER_ID reads
     * "/secure/api/v1/gabinet/self/?access_token=##TOKEN##" until the token is put in.
     */
    private static final String TOKEN_REPLACEMENT          = "##TOKEN##";

    /**
     * VISITS_FOR_DAY puts the end date under date__lte and the start date under date__gte, with
     * limit=31.
     */
    private static final String END_DATE_REPLACEMENT       = "##END_DATE_VALUE##";
    private static final String START_DATE_REPLACEMENT     = "##START_DATE_VALUE##";
    /**
     * In CLOSEST_FREE_TERMS this marker follows the token marker with no separator, and the
     * department marker stands as a bare query part, giving
     * "...access_token=##TOKEN####SPEC_ID_VALUE##&##DEPARTMENT_ID##&date=##DATE##..."; the key
     * names for those two values are therefore not in the template.
     */
    private static final String SPEC_ID_REPLACEMENT        = "##SPEC_ID_VALUE##";
    private static final String VISIT_ID_REPLACEMENT       = "##VISIT_ID_VALUE##";
    private static final String FACILITY_ID_REPLACEMENT    = "##FACILITY_ID_VALUE##";
    private static final String PATIENT_ID_REPLACEMENT     = "##PATIENT_ID##";
    private static final String DEPARTMENT_ID_REPLACEMENT  = "##DEPARTMENT_ID##";
    private static final String TIME_REPLACEMENT           = "##TIME_VALUE##";
    private static final String DOCTOR_ID_REPLACEMENT      = "##DOCTOR_ID##";
    private static final String DATE_REPLACEMENT           = "##DATE##";
    private static final String CITY_REPLACEMENT           = "##CITY_VALUE##";
    private static final String DISEASE_TYPE_REPLACEMENT   = "##DISEASE_TYPE_VALUE##";
    private static final String LOGIN_REPLACEMENT          = "##LOGIN##";
    private static final String PASSWORD_REPLACEMENT       = "##PASSWORD##";

    private static final String LOGIN_CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String LOGIN_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    //Otrzymuje id zalogowalenego uzytkownika
    public static final String GET_ACTUAL_LOGGED_USER_ID = String.format("%sgabinet/self/?access_token=%s", GABINET_API_URL, TOKEN_REPLACEMENT);

    //Edycja danych uzytkaownika
    public static final String EDIT_USER_DATA = String.format("%sgabinet/patient/%s/?access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //Otrzymuje liste leków zapisana na serwerze dla zalogowalanego uzytkownika
    public static final String GET_PATIENT_DRUGS = String.format("%sgetPatientDrugs/?format=json&oauth_consumer_key=%s", API_URL, TOKEN_REPLACEMENT);

    //Otrzymuje liste nadchodzacych wizyt
    public static final String PLANNED_VISITS_LIST = String.format("%sgabinet/patient/%s/coming_visits/?format=json&access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //otrzymuje liste odbytych wizyt
    public static final String PAST_VISITS_LIST = String.format("%sgabinet/patient/%s/past_visits/?format=json&access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //przesyla request do edycji lub zmiany stanu wizyty
    public static final String EDIT_VISIT = String.format("%sgabinet/patient/reschedule_visit/?access_token=%s", GABINET_API_URL, TOKEN_REPLACEMENT);

    //przesyla request do anulowania wizyty
    public static final String CANCEL_VISIT = String.format("%sgabinet/visit/%s/change_state/?access_token=%s", GABINET_API_URL, VISIT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //przesyla request o najbliższy wolny termin
    public static final String CLOSEST_FREE_TERMS = String.format("%sgabinet/visit/facility_closest_free_terms/?format=json&access_token=%s%s&%s&date=%s&time=%s&doctor_id=%s", GABINET_API_URL, TOKEN_REPLACEMENT, SPEC_ID_REPLACEMENT, DEPARTMENT_ID_REPLACEMENT, DATE_REPLACEMENT, TIME_REPLACEMENT, DOCTOR_ID_REPLACEMENT);

    //otrzymuje listę miast, w których dana placówka posiada filie
    public static final String GET_TOWNS = String.format("%sgabinet/facility/%s/cities/?format=json&access_token=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //otrzymuje listę specialnosci dla danego miasta
    public static final String GET_SPECIALTIES = String.format("%sgabinet/facility/%s/specialties_for_city/?format=json&access_token=%s&city=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT, CITY_REPLACEMENT);

    //otrzymuje liste oddzialów dla danej specialnosci i miasta
    public static final String GET_DEPARTMENTS = String.format("%sgabinet/facility/%s/departments_for_specialty/?format=json&access_token=%s&city=%s&specialty_id=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT, CITY_REPLACEMENT, SPEC_ID_REPLACEMENT);

    //otrzymuje listę lekarzy
    public static final String GET_DOCTORS = String.format("%sgabinet/facility/%s/possible_doctors_for_departments_and_specialty/?format=json&access_token=%s&specialty_id=%s&departments_ids=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT, SPEC_ID_REPLACEMENT, DEPARTMENT_ID_REPLACEMENT);

    //otrzymuje listę oddziałów
    public static final String GET_DEPARTMENTS_LIST = String.format("%sgabinet/facility/%s/departments/?format=json&access_token=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    //dodaje wizyte
    public static final String ADD_VISIT = String.format("%sgabinet/patient/%s/add_visit/?format=json&access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    // pobiera listę dni z wizytami
    public static final String VISITS_FOR_DAY = String.format("%sdayswithvisits/?format=json&oauth_consumer_key=%s&date__lte=%s&date__gte=%s&limit=31", API_URL, TOKEN_REPLACEMENT, END_DATE_REPLACEMENT, START_DATE_REPLACEMENT);

    /**
     * Besides the patient id and token, this template needs a disease type put in for
     * type_of_data.
     */
    public static final String GET_DISEASES = String.format("%sgabinet/patient/%s/diseases/?type_of_data=%s&format=json&access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, DISEASE_TYPE_REPLACEMENT, TOKEN_REPLACEMENT);

    public static final String GET_ALLERGIES = String.format("%sgabinet/patient/%s/allergies/?format=json&access_token=%s", GABINET_API_URL, PATIENT_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    public static final String GET_PATIENT_PERM = String.format("%sgabinet/facility/%s/patient_portal_permission/?format=json&access_token=%s", GABINET_API_URL, FACILITY_ID_REPLACEMENT, TOKEN_REPLACEMENT);

    /**
     * true gives a password-grant body with the LOGIN and PASSWORD markers; false gives a
     * refresh_token grant whose refresh token goes where the TOKEN marker is. Both ask for scope
     * write, and the result is a query-style body with no path.
     */
    public static String createProperlyLoginLink(boolean password) {
        if (password)
            return String.format("client_id=%s&client_secret=%s&grant_type=password&username=%s&password=%s&scope=write", LOGIN_CLIENT_ID, LOGIN_CLIENT_SECRET, LOGIN_REPLACEMENT, PASSWORD_REPLACEMENT);
        else
            return String.format("client_id=%s&client_secret=%s&refresh_token=%s&grant_type=refresh_token&scope=write", LOGIN_CLIENT_ID, LOGIN_CLIENT_SECRET, TOKEN_REPLACEMENT);
    }

    /**
     * The url with its token, sent as access_token or oauth_consumer_key, put back to the marker,
     * so that an error report does not carry it.
     */
    public static String hideToken(String url) {
        // [^&]* stops at the next &, so only the value is swapped, and replaceAll handles every
        // occurrence; for example, "?format=json&access_token=abc&city=X" becomes
        // "?format=json&access_token=##TOKEN##&city=X". The marker has no $ or backslash, so it
        // goes into the replacement literally.
        return url.replaceAll("(access_token|oauth_consumer_key)=[^&]*", "$1=" + TOKEN_REPLACEMENT);
    }

    public static String chooseProperlyCore(boolean production) {
        // Production uses the portal.url system property when it is set, else CORE_URL;
        // non-production always returns CORE_TEST_URL and ignores the property.
        if (production)
            return System.getProperty("portal.url", CORE_URL);
        return CORE_TEST_URL;
    }
}
