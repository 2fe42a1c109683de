/*
 * Declares the endpoints as Retrofit calls; each method only builds a Call, and nothing is sent
 * until it is executed. @Path values fill the braces in the URL, and @Query values are appended as
 * query parameters, with booleans sent as true or false.
 */
package com.ixdadex.busapp.rest.api;

import com.ixdadex.busapp.rest.models.AgentRep;
import com.ixdadex.busapp.rest.models.AuthenticationTokenRep;
import com.ixdadex.busapp.rest.models.BookableOptionRep;
import com.ixdadex.busapp.rest.models.BookingInfoListRep;
import com.ixdadex.busapp.rest.models.BookingInfoRep;
import com.ixdadex.busapp.rest.models.BusRep;
import com.ixdadex.busapp.rest.models.CredentialsRep;
import com.ixdadex.busapp.rest.models.CreditPaymentInfoRep;
import com.ixdadex.busapp.rest.models.InvoiceListRep;
import com.ixdadex.busapp.rest.models.InvoiceRep;
import com.ixdadex.busapp.rest.models.LocationRep;
import com.ixdadex.busapp.rest.models.PaymentInfoRep;
import com.ixdadex.busapp.rest.models.ReservedSeatRep;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The operator's booking service. Dates in queries are yyyy-MM-dd; every call but login needs the
 * access-token header that login issues.
 */
public interface ApiService {
    @POST("login")
    Call<AuthenticationTokenRep> login(@Body CredentialsRep credentials);

    /**
     * The answer has no body, so success shows only in the status code. The body sent carries the
     * user name, the current password and newPassword.
     */
    @POST("password")
    Call<Void> changePassword(@Body CredentialsRep credentials);

    @GET("locations")
    Call<List<LocationRep>> getLocations();

    /**
     * Returns the options for one search; tickets sets the count each option is priced for.
     */
    @GET("bookableoptions")
    Call<List<BookableOptionRep>> searchBookableOptions(@Query("source") String source, @Query("destination") String destination,
                                                         @Query("date") String date, @Query("foreign") boolean foreign,
                                                         @Query("tickets") int ticketCount);

    /**
     * Returns the buses of one trip for the requested number of tickets.
     */
    @GET("trips/{tripId}/buses")
    Call<List<BusRep>> getBuses(@Path("tripId") String tripId, @Query("tickets") int ticketCount);

    @POST("reservations")
    Call<ReservedSeatRep> reserveSeats(@Body ReservedSeatRep reservation);

    /**
     * TravellerInfoActivity posts the reservation id, traveller, special request and device label.
     * It gets back the created booking with its id and total amount.
     */
    @POST("bookings")
    Call<BookingInfoRep> createBooking(@Body BookingInfoRep booking);

    @GET("bookings/{id}")
    Call<BookingInfoRep> getBooking(@Path("id") String bookingId);

    /**
     * offset and size select one page, and the list answer also carries totals over every match.
     */
    @GET("bookings")
    Call<BookingInfoListRep> getBookings(@Query("status") String status, @Query("bookingDate") String bookingDate,
                                         @Query("offset") int offset, @Query("size") int size, @Query("sort") String sort);

    /**
     * This method and the next share one path and differ only in the date parameter's name,
     * bookingDate or departureDate, which decides which of the two dates is sent.
     */
    @GET("agents/{agentId}/outstandingbookings")
    Call<BookingInfoListRep> getBookingsByBookingDate(@Path("agentId") String agentId, @Query("bookingDate") String date,
                                                      @Query("offset") int offset, @Query("size") int size, @Query("sort") String sort);

    @GET("agents/{agentId}/outstandingbookings")
    Call<BookingInfoListRep> getBookingsByDepartureDate(@Path("agentId") String agentId, @Query("departureDate") String date,
                                                        @Query("offset") int offset, @Query("size") int size, @Query("sort") String sort);

    @GET("agents/{agentId}")
    Call<AgentRep> getAgent(@Path("agentId") String agentId);

    @POST("payments/credit")
    Call<CreditPaymentInfoRep> payByCredit(@Body CreditPaymentInfoRep payment);

    @POST("invoices")
    Call<InvoiceRep> generateInvoice(@Body InvoiceRep invoice);

    /**
     * Paged like the booking lists; InvoiceListRep.totalRowCount counts all matching invoices.
     */
    @GET("invoices")
    Call<InvoiceListRep> getInvoices(@Query("operatorId") String operatorId, @Query("date") String date,
                                     @Query("offset") int offset, @Query("size") int size);

    @POST("paymentinfo")
    Call<PaymentInfoRep> submitPaymentInfo(@Body PaymentInfoRep paymentInfo);
}
