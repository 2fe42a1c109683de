/*
 * Holds state and settings shared by every screen in the process. Session values (access token,
 * search request, selected bookable option, booking, booking list and invoice) live only in fields
 * and are lost when the process ends. Installation id, device label, auto-sign-in and font flags,
 * the last user and the locale are kept in the private preferences file "com.ixdadex.busapp".
 * onCreate first applies the stored locale, then builds the booking and payment API services with
 * one shared interceptor that adds the operator id and, when present, the token to each request.
 * Screens pass data by calling a setter here before starting the next activity, which then calls
 * the matching getter.
 */
package com.ixdadex.busapp;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.ixdadex.busapp.util.FontConverter;
import com.ixdadex.busapp.model.LoggedInUser;
import com.ixdadex.busapp.model.SearchRequest;
import com.ixdadex.busapp.lumbini.R;
import com.ixdadex.busapp.rest.api.ApiService;
import com.ixdadex.busapp.rest.api.BookingApiFactory;
import com.ixdadex.busapp.rest.api.BusApi;
import com.ixdadex.busapp.rest.api.BusApiFactory;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;

public class MainApplication extends Application{

    /**
     * Null means not signed in. hasToken and the request interceptor test it on every call, so
     * setToken and clearToken take effect for the next request without rebuilding the services.
     */
    private String token;

    private BookableOptionRep bookableOption;

    private BookingInfoRep bookingInfo;

    private BookingInfoListRep bookingInfoList;

    private InvoiceRep invoice;

    private SearchRequest searchRequest;

    private ApiService apiService;

    private BusApi paymentService;

    /**
     * Only one listener is kept. Each setLocaleListener call replaces the previous one, and
     * setLocale notifies it after the new locale has been stored.
     */
    private LocaleCallback localeListener;

    /**
     * The endpoints and the operator id are read from string resources on every call, not cached
     * in fields.
     */
    public String getServiceEndpoint(){
        return getResources().getString(R.string.service_end_point);
    }

    public String getPaymentEndpoint(){
        return getResources().getString(R.string.payment_end_point);
    }

    public String getOperatorId(){
        return getResources().getString(R.string.operator_id);
    }

    /**
     * Returns a random UUID created on the first call and stored with commit, a synchronous write.
     * Every later call, in this process or after a restart, returns that same string.
     */
    public String getInstallationId(){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);

        String installationId = null;

        if(prefs.contains("PREF_KEY_APP_INSTALLATION_ID")){
            installationId = prefs.getString("PREF_KEY_APP_INSTALLATION_ID", "");
        }else{
            installationId = UUID.randomUUID().toString();
            prefs.edit().putString("PREF_KEY_APP_INSTALLATION_ID", installationId).commit();
        }

        return installationId;
    }

    /**
     * Returns "" when no label was ever stored. Use hasDeviceLabel to tell an unset label from one
     * saved as empty.
     */
    public String getDeviceLabel(){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        String deviceLabel = prefs.getString("PREF_DEVICE_LABEL", "");
        return deviceLabel;
    }

    public boolean hasDeviceLabel(){
        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        return prefs.contains("PREF_DEVICE_LABEL");
    }

    public void setDeviceLabel(String deviceLabel){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        prefs.edit().putString("PREF_DEVICE_LABEL", deviceLabel).commit();
    }

    public boolean isAutoSignIn(){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        return prefs.getBoolean("PREF_KEY_AUTO_SIGN_IN", false);

    }

    public void setAutoSignIn(boolean autoSignIn){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        prefs.edit().putBoolean("PREF_KEY_AUTO_SIGN_IN", autoSignIn).commit();
    }

    public boolean isUseZawgyiFont(){
        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        return prefs.getBoolean("PREF_KEY_USE_SYSTEM_ZAWGYI_FONT", false);
    }

    public void setUseZawgyiFont(boolean useZawgyiFont){
        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        prefs.edit().putBoolean("PREF_KEY_USE_SYSTEM_ZAWGYI_FONT", useZawgyiFont).commit();
    }

    /**
     * Builds a user only when an id is stored. The name, password and location id are read
     * separately and may each be null. Returns null when no id exists, which is the state
     * clearLastLoggedInUser leaves behind.
     */
    public LoggedInUser getLastLoggedInUser(){

        LoggedInUser loggedInUser = null;

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        String lastLoggedInUserId = prefs.getString("PREF_KEY_LAST_LOGGED_IN_USER_ID", null);

        if(lastLoggedInUserId != null) {
            String lastLoggedInUserName = prefs.getString("PREF_KEY_LAST_LOGGED_IN_USER_NAME", null);
            String lastLoggedInUserPassword = prefs.getString("PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD", null);
            String lastLoggedInLocationId = prefs.getString("PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID", null);
            loggedInUser = new LoggedInUser(lastLoggedInUserId, lastLoggedInUserName, lastLoggedInUserPassword, lastLoggedInLocationId);
        }

        return  loggedInUser;
    }

    public void setLastLoggedInUser(LoggedInUser loggedInUser){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_ID", loggedInUser.getUserId());
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_NAME", loggedInUser.getUserName());
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD", loggedInUser.getPassword());
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID", loggedInUser.getLocationId());

        editor.commit();
    }

    public void clearLastLoggedInUser(){

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // In SharedPreferences, putting null for a key removes that key. After the commit the id
        // key is absent, so getLastLoggedInUser returns null.
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_ID", null);
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_NAME", null);
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_PASSWORD", null);
        editor.putString("PREF_KEY_LAST_LOGGED_IN_USER_LOCATION_ID", null);

        editor.commit();
    }

    public void setToken(String token){
        this.token = token;
    }

    /**
     * Sets the JVM default locale, which formatters without an explicit locale use. It also pushes
     * a configuration holding only the new locale into the base context's resources, so later
     * resource lookups through that context use it.
     */
    private void applyLocale(Locale locale){
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the services are built, so resources are already in the saved language
        // during startup. operatorId is read once here and captured by the interceptor.
        Locale locale = getLocale();
        applyLocale(locale);

        final String operatorId = getOperatorId();

        // Adds the operator id and, when signed in, the access token to every request
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();

                builder.header("operatorid", operatorId);

                // Requests made before sign-in or after clearToken go out without the access-token
                // header.
                if (hasToken()) {
                    builder.header("access-token", getToken());
                }

                return chain.proceed(builder.build());
            }
        };

        // Both services share the same interceptor, so payment calls carry the same operator id
        // and token headers as booking calls.
        apiService = BookingApiFactory.createService(getServiceEndpoint(), interceptor);
        paymentService = BusApiFactory.createService(getPaymentEndpoint(), interceptor);
    }

    public boolean hasToken(){
        return token != null;
    }

    public void clearToken(){
        this.token = null;
    }

    public String getToken(){
        return token;
    }

    public void setSearchRequest(SearchRequest searchRequest){
        this.searchRequest = searchRequest;
    }

    public SearchRequest getSearchRequest(){
        return searchRequest;
    }

    public ApiService getApiService(){
        return apiService;
    }

    public BusApi getPaymentService(){
        return paymentService;
    }

    public void setBookableOption(BookableOptionRep bookableOption){
        this.bookableOption = bookableOption;
    }

    public BookableOptionRep getBookableOption(){
        return bookableOption;
    }

    public BookingInfoRep getBookingInfo(){
        return bookingInfo;
    }

    public void setBookingInfo(BookingInfoRep bookingInfo){
        this.bookingInfo = bookingInfo;
    }

    public BookingInfoListRep getBookingInfoList(){
        return bookingInfoList;
    }

    public void setBookingInfoList(BookingInfoListRep bookingInfoList){
        this.bookingInfoList = bookingInfoList;
    }

    public InvoiceRep getInvoice(){
        return invoice;
    }

    public void setInvoice(InvoiceRep invoice){
        this.invoice = invoice;
    }

    /**
     * Applies the locale at once, stores its language and country, then notifies the listener.
     * Locale.getCountry returns "" for a locale without a country. For example, Locale("en") is
     * stored with an empty country and read back by getLocale as Locale("en", "").
     */
    public void setLocale(Locale locale){
        applyLocale(locale);

        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        String language = locale.getLanguage();
        String country = locale.getCountry();
        prefs.edit().putString("PREF_KEY_LOCALE_LANGUAGE", language).putString("PREF_KEY_LOCALE_COUNTRY", country).commit();

        if(localeListener != null){
            localeListener.onLocaleSelected(locale);
        }
    }

    /**
     * Rebuilds the locale from preferences. If both parts are stored, for example "en" and "GB",
     * it returns en_GB. If only a language is stored, it returns that language alone. If nothing
     * is stored, it returns the default my_MM.
     */
    public Locale getLocale(){
        SharedPreferences prefs = getSharedPreferences("com.ixdadex.busapp", MODE_PRIVATE);
        String language = prefs.getString("PREF_KEY_LOCALE_LANGUAGE", null);
        String country = prefs.getString("PREF_KEY_LOCALE_COUNTRY", null);

        Locale locale = null;

        if(language != null && country != null) {
            locale = new Locale(language, country);
        }else if(language != null){
            locale = new Locale(language);
        }else{
            locale = new Locale("my", "MM");
        }

        return locale;
    }

    public void setLocaleListener(LocaleCallback localeListener){
        this.localeListener = localeListener;
    }

    public boolean isMyanmarLocale(){

        boolean isMyanmarLocale = false;

        Locale locale = getLocale();
        if(locale.getCountry() != null){
            String country = locale.getCountry();
            if(("MM".equals(country) || "ZA".equals(country))){
                isMyanmarLocale = true;
            }
        }

        return isMyanmarLocale;
    }

    /**
     * Reads the stored locale on every call, so the result follows setLocale immediately.
     */
    public boolean isSouthAfricaLocale(){
        Locale locale = getLocale();
        return locale.getCountry() != null ? "ZA".equals(locale.getCountry()) : false;
    }

    /**
     * First decodes HTML entities, so "&amp;" becomes "&". FontConverter.convert runs only when
     * the stored country is ZA; for every other locale the decoded text is returned unchanged.
     */
    public String convertText(String text){
        String unescapedHtmlText = StringEscapeUtils.unescapeHtml4(text);
        String convertedText = isSouthAfricaLocale() ? FontConverter.convert(unescapedHtmlText) : unescapedHtmlText;
        return convertedText;
    }
}
