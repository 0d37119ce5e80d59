/*
 * Reverse-geocodes the Location in the intent and sends an address string to the ResultReceiver in
 * the intent, with code 0 when an address is known and 1 when none is. When Geocoder returns a
 * result, the address lines are joined into a full form and a short form. The form chosen by the
 * full-address setting is sent, and both forms are cached under coordinates rounded to four
 * decimals. When Geocoder returns nothing or the geocoding path throws, lookupAddress answers from
 * that cache instead.
 */
package com.weather.forecast.rain.snow.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.weather.forecast.rain.snow.models.GeoPlace;
import com.weather.forecast.rain.snow.utils.PlaceUtils;
import com.weather.forecast.rain.snow.utils.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {

    /**
     * Set from each intent before any result is sent; lookupAddress and sendResult depend on it.
     */
    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.weather.forecast.rain.snow.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    private void lookupAddress(Location location) {
        // This default text goes out with code 1 when the cache has no entry.
        String addressStr = "No address found";
        // Coordinates are rounded to four decimals with a dot, for example 21.028511 becomes
        // "21.0285", so nearby fixes share one cache entry.
        NumberFormat formatter = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));

        GeoPlace cachedPlace = PlaceUtils.getCachedGeoPlace(FetchAddressIntentService.this, formatter.format(location.getLatitude()), formatter.format(location.getLongitude()));

        // The full-address setting picks which cached form is sent, the same rule the geocoder
        // path uses.
        if (cachedPlace != null) {
            if (!Utils.isFullAddressEnabled(this)) {
                addressStr = cachedPlace.short_address_name;
                sendResult(0, addressStr);
            } else {
                addressStr = cachedPlace.full_address_name;
                sendResult(0, addressStr);
            }
        } else {
            sendResult(1, addressStr);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            // Exceptions that escape even the cache fallback are swallowed by the outer catch, and
            // in that case no result is sent.
            Location location = intent.getParcelableExtra("com.weather.forecast.rain.snow.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                resultReceiver = intent.getParcelableExtra("com.weather.forecast.rain.snow.RECEIVER");

                List<Address> addresses = null;
                try {
                    // These errors leave addresses null, which routes the request to the cache
                    // lookup.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                } catch (IOException | IllegalArgumentException e) {
                }

                // Same pattern and locale as lookupAddress, so saved keys match later cache
                // lookups.
                NumberFormat formatter = new DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.US));
                if (addresses == null || addresses.size() == 0) {
                    lookupAddress(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressParts = new ArrayList<>();
                    ArrayList<String> short_addressParts = new ArrayList<>();

                    int i = 0;
                    try {
                        // getMaxAddressLineIndex returns -1 when there are no lines, so the loop
                        // then adds nothing.
                        while (i <= address.getMaxAddressLineIndex()) {
                            addressParts.add(address.getAddressLine(i));
                            i++;
                        }
                    } catch (Exception e) {
                    }
                    // The short form is the last two lines, and only when there are more than two
                    // lines; for lines A, B, C it is "B, C". With one or two lines it stays empty.
                    if (addressParts.size() > 2) {
                        short_addressParts.add(addressParts.get(addressParts.size() - 2));
                        short_addressParts.add(addressParts.get(addressParts.size() - 1));
                    }

                    String addressStr = TextUtils.join(", ", addressParts);
                    String short_addressStr = TextUtils.join(", ", short_addressParts);

                    if (!Utils.isFullAddressEnabled(this))
                        sendResult(0, short_addressStr);
                    else
                        sendResult(0, addressStr);

                    // cache the resolved place
                    GeoPlace place = new GeoPlace();
                    // Rounded the same way as in lookupAddress, so this entry can be found again
                    // for nearby fixes.
                    place.latitude = formatter.format(location.getLatitude());
                    place.longitude = formatter.format(location.getLongitude());
                    place.full_address_name = addressStr;
                    place.short_address_name = short_addressStr;

                    PlaceUtils.saveGeoPlace(FetchAddressIntentService.this, place);
                }

            } catch (Exception e) {
                // Any other failure on the geocoder path falls back to the cached place.
                lookupAddress(location);
            }
        } catch (Exception e) {
        }
    }
}
