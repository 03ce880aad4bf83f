/*
 * Fetches the gift list from a web service with Retrofit and shows it in a two-column grid through
 * GiftAdapter, inside a side drawer with a banner ad and interstitial ads. onCreate wires the
 * views and listeners, starts the first fetch and queues the drawer to open. Each fetch shows the
 * loading view until its callback hides it. The first successful response builds the adapter, and
 * later ones only swap its data. Asking for an interstitial only starts a load; the ad listener
 * shows the ad once it arrives.
 */
package com.pelvavik.criminalcase;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.pelvavik.criminalcase.api.Api;
import com.pelvavik.criminalcase.api.BlitzGift;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MainActivity extends AppCompatActivity {

    private View loadingView;
    private RecyclerView recyclerView;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Created once in onCreate; its listener shows each ad as soon as that ad finishes loading.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Built lazily by the first getGifts call and reused by later refreshes.
     */
    private Retrofit retrofit;
    private Api service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        loadingView = findViewById(R.id.ll_loading);
        recyclerView = findViewById(R.id.rv_gifts);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);

        // Ads
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        // Because the ad is shown from onAdLoaded, each loadAd call made through
        // showInterstitialAd ends in a displayed ad whenever loading succeeds.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });


        // First fetch; the refresh button below repeats the same call.
        getGifts();

        findViewById(R.id.btn_reflesh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getGifts();
            }
        });

        findViewById(R.id.btn_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        // The drawer closes for every item, including the contact link.
                        drawerLayout.closeDrawer(Gravity.LEFT);

                        // Home and how-to switch between two panels by visibility; INVISIBLE keeps
                        // the hidden panel's space in the layout.
                        switch (menuItem.getItemId()) {
                            case R.id.nav_home:
                                findViewById(R.id.menu1).setVisibility(View.VISIBLE);
                                findViewById(R.id.menu2).setVisibility(View.INVISIBLE);
                                showInterstitialAd();
                                break;
                            case R.id.nav_howto:
                                findViewById(R.id.menu1).setVisibility(View.INVISIBLE);
                                findViewById(R.id.menu2).setVisibility(View.VISIBLE);
                                showInterstitialAd();

                                break;
                            case R.id.nav_contact: {

                                String url = "http://contact-site.example/criminalcase";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                                break;
                            }
                        }

                        // Returning false tells NavigationView not to mark the tapped item as
                        // selected.
                        return false;
                    }
                });


        // Posted to the drawer's message queue, so the drawer opens after onCreate returns rather
        // than during setup.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.openDrawer(Gravity.LEFT);
                showInterstitialAd();
            }
        });
    }

    private void getGifts() {
        loadingView.setVisibility(View.VISIBLE);

        // Either field being null rebuilds both, so the client and the service are always created
        // together.
        if (retrofit == null || service == null) {
            // The base URL comes from the gifts.url system property, with a built-in default; the
            // path in Api is resolved against it.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("gifts.url", "https://gifts-backend.example"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(Api.class);
        }

        // enqueue runs the request off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, which is why they can touch views directly.
        service.getGifts().enqueue(new Callback<ArrayList<BlitzGift>>() {
            @Override
            public void onResponse(Call<ArrayList<BlitzGift>> call, Response<ArrayList<BlitzGift>> response) {
                loadingView.setVisibility(View.INVISIBLE);
                // The adapter is absent only until the first response, so initAdapter and its item
                // decoration run once, and later responses reuse the same adapter.
                if (recyclerView.getAdapter() == null) {
                    // response.body() can be null, for example on an error status; the adapter
                    // then shows zero rows.
                    initAdapter(response.body());
                } else {
                    ((GiftAdapter) recyclerView.getAdapter()).reloadData(response.body());
                    // Brings the user back to the top of the refreshed list.
                    recyclerView.smoothScrollToPosition(0);

                    showInterstitialAd();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<BlitzGift>> call, Throwable t) {
                loadingView.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.this, "Somethings went wrong !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initAdapter(ArrayList<BlitzGift> gifts) {
        GiftAdapter giftAdapter = new GiftAdapter(this, gifts);
        recyclerView.setAdapter(giftAdapter);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The span count 2 given to the decoration matches the column count of the grid layout
        // manager above.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, getResources().getDimensionPixelSize(R.dimen.space), true));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it finish
        // the activity.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        else {
            finish();
        }
    }

    private void showInterstitialAd() {
        // Requests a fresh interstitial. The listener set in onCreate displays it once loaded, and
        // nothing is shown if loading fails.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
