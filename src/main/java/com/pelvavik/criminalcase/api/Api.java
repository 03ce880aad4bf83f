/*
 * Declares the one Retrofit GET call, which returns the gift list as BlitzGift objects.
 */
package com.pelvavik.criminalcase.api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface Api {

    @GET("criminalcase/domparser/bonus/bonus.php")
    Call<ArrayList<BlitzGift>> getGifts();
}
