/*
 * Shows one artist's page: it reads the artist id from the launching intent, queues a Volley GET
 * to the Deezer artist endpoint, and when the JSON arrives fills the name, a blurred backdrop, the
 * round profile picture and the follow button. The follow button reads and writes the local
 * DBAdapter follow records and sends a broadcast after each toggle. A two-page ViewPager holds the
 * songs and albums fragments, and a TabLayout takes its titles from it. A Google banner and a
 * Facebook banner share the screen, and the Facebook ad listener decides which one is visible.
 */
package com.evrenia.activity;

import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evrenia.MainApplication;
import com.evrenia.R;
import com.evrenia.fragment.ArtistAlbumsFragment;
import com.evrenia.fragment.ArtistSongsFragment;
import com.evrenia.objects.Artist;
import com.evrenia.sql.DBAdapter;
import com.evrenia.utility.TrasformBlur;
import com.evrenia.utility.Utils;
import com.evrenia.views.AutoScrollTextView;
import com.evrenia.views.TypefacedTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ArtistActivity extends BaseActivity {

    /*
     * Artist object - collect all artist info
     * (From deezer request)
     */
    public Artist artist = new Artist();

    /**
     * artistId comes from the "artistID" intent extra and builds the request URL; coverURL is set
     * only when the response reaches the cover branch.
     */
    public String artistId, coverURL;
    private ImageView imageFollow, coverImage;
    private RelativeLayout relativeFollow;
    private CircleImageView profileImage;
    private ViewPager pager;
    public TabLayout tabs;
    private AutoScrollTextView textName;
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mAdView;
    private TypefacedTextView textFollow;
    private AdView fAdView;
    /**
     * Holds the Facebook banner; the Facebook ad listener toggles its visibility against mAdView.
     */
    LinearLayout fadContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist);

        // setupView does every view lookup and also starts the network request, through
        // getIntentValues.
        setupView();
        Utils.trackEvent("Artist", "ArtistActivity", "activity");
    }


    /*
     * get all view and set ad
     */
    private void setupView() {

        // Everything up to the tab setup sits in one try, so a failure in any lookup or ad call
        // skips every later step in this block, including the click listeners and the pager.
        try {
            textName = findViewById(R.id.toolbar_title);
            textFollow = findViewById(R.id.follow);
            imageFollow = findViewById(R.id.imageFollow);
            relativeFollow = findViewById(R.id.linearFollow);
            coverImage = findViewById(R.id.artist_image_back);
            profileImage = findViewById(R.id.imageArtist);
            pager = findViewById(R.id.view_pager);

            tabs = findViewById(R.id.tabsArtist);

            // Runs after the views are found because the response callback writes to textName,
            // coverImage, profileImage and the follow views; the call returns before the request
            // completes.
            getIntentValues();

            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            //Facebook banner ad
            fAdView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

            // The Facebook banner is added to its container here but is loaded only at the end of
            // setupView, after its listener is attached.
            fadContainer = findViewById(R.id.banner_container);
            fadContainer.addView(fAdView);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial));

            //Close activity and return back
            findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //Open Search Activity
            findViewById(R.id.imageSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent searchActivity = new Intent(ArtistActivity.this, SearchActivity.class);
                    startActivity(searchActivity);
                }
            });

            // The wiki button is hidden at once; its listener passes artist.name, which holds the
            // Deezer name only after the request has completed.
            try {
                //Open wiki activity
                findViewById(R.id.web).setVisibility(View.GONE);
                findViewById(R.id.web).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ArtistActivity.this, WikiActivity.class);
                        intent.putExtra("name", artist.name);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            //click on follow button
            relativeFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new adapter is opened on each tap. The button shows the state after the
                    // tap: a followed artist is removed and drawn with the unfollow look, and an
                    // unfollowed one is inserted and drawn with the following look. These looks
                    // match what getArtistInfo draws for each stored state, so both places must
                    // change together.
                    try {
                        DBAdapter dbAdapter = new DBAdapter(ArtistActivity.this);
                        dbAdapter.open();

                        if (dbAdapter.checkFollow(artist.idArtist)) {
                            Utils.trackEvent("Action", "Event", "unfollow");
                            dbAdapter.unfollow(artist.idArtist);
                            // The same action is broadcast after either change, for any receiver
                            // of followed-artist updates.
                            sendBroadcast(new Intent("com.beatmusix.followACTION"));
                            imageFollow.setImageResource(R.drawable.unfollow);
                            textFollow.setText(getString(R.string.unfollow));
                            textFollow.setTextColor(Color.WHITE);
                            relativeFollow.setBackgroundResource(R.drawable.curved_follow);
                        } else {
                            Utils.trackEvent("Action", "Event", "follow");
                            dbAdapter.insertArtist(artist, ArtistActivity.this);
                            sendBroadcast(new Intent("com.beatmusix.followACTION"));
                            imageFollow.setImageResource(R.drawable.following);
                            textFollow.setText(getString(R.string.follow));
                            textFollow.setTextColor(Color.parseColor("#E90082"));
                            relativeFollow.setBackgroundResource(R.drawable.curved_following);
                        }

                        // A SQLException anywhere above lands in the empty catch, so the button
                        // keeps its previous look.
                        dbAdapter.close();
                    } catch (SQLException e) {
                    }
                }
            });

            //esatblish tab layout
            setupViewPager(pager);
            // Must come after setupViewPager, because setupWithViewPager builds the tabs from the
            // adapter's page count and page titles.
            tabs.setupWithViewPager(pager);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one banner is visible at a time: a Facebook load error hides its container and
        // shows the Google banner, and a successful load does the reverse.
        fAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                fadContainer.setVisibility(View.GONE);
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fadContainer.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Loaded after the listener is set, so neither the load callback nor the error callback
        // can be missed.
        fAdView.loadAd();

    }

    /*
     * view adapter to handle data
     * */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel: addFragment appends to both, so index i in one always pairs
         * with index i in the other, and getPageTitle can index titles by page position.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /*
     * Establish tab Layout
     * */
    private void setupViewPager(ViewPager viewPager) {
        // Pages are ordered by insertion: songs at position 0 and albums at position 1.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ArtistSongsFragment(), getString(R.string.songs));
        adapter.addFragment(new ArtistAlbumsFragment(), getString(R.string.albums));
        viewPager.setAdapter(adapter);

    }

    /*
     * Artist Id from the launching intent
     * */
    private void getIntentValues() {

        try {
            Intent intent = getIntent();
            // Null when the intent has no "artistID" extra; string concatenation then makes the
            // request URL end in "null".
            artistId = intent.getStringExtra("artistID");
            // getArtistInfo only queues the request and returns the same artist object, so this
            // assignment keeps the reference that onResponse later fills on the main thread.
            artist = getArtistInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * get Artist info from deezer api
     * Handle follow unfollow
     * also set cover photo, design
     * */
    private Artist getArtistInfo() {
        String URL = "https://api.deezer.com/artist/" + artistId;

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        try {
                            // getString throws when a key is missing, which jumps to the empty
                            // catch and skips everything below, including the VISIBLE call on
                            // relativeFollow.
                            artist.name = response.getString("name");
                            artist.idArtist = artistId;

                            artist.cover = response.getString("picture_medium");

                            textName.setText(artist.name);

                            if (artist.cover != null) {
                                coverURL = artist.cover;
                                // The same cover URL is loaded twice: blurred with radius 10 into
                                // the backdrop, and unblurred into the round profile image, with
                                // empty_artist shown if that load fails.
                                TrasformBlur trasformBlur = new TrasformBlur();
                                trasformBlur.context = ArtistActivity.this;
                                trasformBlur.radius = 10;
                                Picasso.get().load(artist.cover).transform(trasformBlur).into(coverImage);
                                Picasso.get().load(artist.cover).error(R.drawable.empty_artist).into(profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.empty_artist);
                            }

                            DBAdapter dbAdapter = new DBAdapter(ArtistActivity.this);
                            dbAdapter.open();

                            // Draws the stored follow state when the page opens, using the same
                            // looks that the follow click applies.
                            if (dbAdapter.checkFollow(artist.idArtist)) {
                                textFollow.setText(getString(R.string.follow));
                                imageFollow.setImageResource(R.drawable.following);
                                textFollow.setTextColor(Color.parseColor("#E90082"));
                                relativeFollow.setBackgroundResource(R.drawable.curved_following);
                            } else {
                                textFollow.setText(getString(R.string.unfollow));
                                imageFollow.setImageResource(R.drawable.unfollow);
                                textFollow.setTextColor(Color.WHITE);
                                relativeFollow.setBackgroundResource(R.drawable.curved_follow);
                            }
                            dbAdapter.close();
                            // The follow button is made visible only at the end of a successful
                            // parse.
                            relativeFollow.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored, so the views keep whatever the layout gave them.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        ((MainApplication) getApplicationContext()).queue.add(objectRequest);

        // Returns before the response arrives, with the artist object as it stood at call time.
        return artist;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

}
