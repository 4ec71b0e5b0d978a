package cn.jalvetix.matrix.common.util;

import android.os.Bundle;

import cn.jalvetix.matrix.MatrixApplication;
import cn.jalvetix.matrix.model.item.LocationItem;
import cn.jalvetix.matrix.model.item.PromotionItem;
import cn.jalvetix.matrix.model.item.hotel.HotelItem;
import cn.jalvetix.matrix.model.item.hotel.HotelRoomItem;
import cn.jalvetix.matrix.model.parser.adapter.UserAdapter;

import com.amap.mapapi.core.GeoPoint;

import java.util.Calendar;

/**
 * Copies MatrixApplication fields into a Bundle and back, so they can be rebuilt from saved
 * instance state. Each key written here must be read back with the same key and type.
 */
public class GlobalStateUtils {
    private static final String TAG = "HotelDetailActivity";
    /**
     * Save common stuff into instance data
     * 
     * @param app
     * @param outState
     */
    public static void saveGlobalState(MatrixApplication app, Bundle outState){
        // Does nothing when either argument is null. Points are written only when non-null, but
        // other fields are put even when their value is null.
        if(app == null || outState == null){
            return;
        }
        // add uid in global state
        //add user id to store data of user
        outState.putString("extra_user_id", app.getUid());
        // On restore, the login state comes from whether this user is present, not from the
        // extra_is_login flag.
        outState.putSerializable("extra_login_user", app.getLoginUser());
        
        //save status of login
        outState.putBoolean("extra_is_login", app.getLoginState());
        
        //add current city info
        outState.putString("extra_location_city_name", app.getLocationCityName());
        GeoPoint locPoint = app.getLocationGeoPoint();
        if(locPoint != null){
            // E6 values are degrees times one million, e.g. 39.9 degrees is stored as 39900000.
            int lat = locPoint.getLatitudeE6();
            int lon = locPoint.getLongitudeE6();
            // save location point lat/Lon
            outState.putInt("extra_location_point_lat", lat);
            outState.putInt("extra_location_point_lon", lon);
        }
        // save from point
        locPoint = app.getmSelectedCurrentPoint();
        if(locPoint != null){
             // save location point lat/Lon
            outState.putInt("extra_current_point_lat", locPoint.getLatitudeE6());
            outState.putInt("extra_current_point_lon", locPoint.getLongitudeE6());
        }
        // save destination point 
        locPoint = app.getmSelectedDestPoint();
        if(locPoint != null){
             // save location point lat/Lon
            outState.putInt("extra_dest_point_lat", locPoint.getLatitudeE6());
            outState.putInt("extra_dest_point_lon", locPoint.getLongitudeE6());
        }
        
        //save lat and lon
        outState.putString("extra_location_lat", app.getLocationLat());
        outState.putString("extra_location_lon", app.getLocationLon());
        //current city
        outState.putSerializable("extra_location_city", app.getLocationCity());
        // check-in and check-out date
        outState.putSerializable("extra_check_in", app.getCheckIn());
        outState.putSerializable("extra_check_out", app.getCheckOut());
        // selected city
        outState.putSerializable("extra_select_city", app.getmSelectedCity());
        //current lat and lon
        outState.putString("extra_current_lat", app.getCurrentLat());
        outState.putString("extra_current_lon", app.getCurrentLon());
        //login user
        outState.putSerializable("extra_login_user", app.getLoginUser());
        // save current selected hotel
        LogUtils.d(TAG, "saveGlobalState() -- app.getSelectedHotelItem() is " + app.getSelectedHotelItem());
        outState.putSerializable("extra_select_hotel_item", app.getSelectedHotelItem());
        //selected hotel room
        outState.putSerializable("extra_select_room_item", app.getSelectedHotelRoom());
        // hotel filter
        outState.putSerializable("EXTRA_FILTER", app.getmHotelFilter());
        // selected promotion detail
        outState.putSerializable("extra_promotion_item", app.getSelectedPromotionDetail());
        // save the flight data
        outState.putSerializable("extra_flight_depart_date_calendar", app.getFlightDepartureDateCalendar());
        outState.putSerializable("extra_flight_depart_city_item", app.getFlightDepartureCity());
        outState.putSerializable("extra_flight_arrive_city_item", app.getFlightArriveCity());
    }
    
    /**
     * Restore global state stuff, global data is MatrixApplication 
     * 
     * @param app
     * @param inState if it is null then it will return immediately
     */
    public static void restoreGlobalState(MatrixApplication app, Bundle inState){
        // app or state null, return
        if(app == null || inState == null){
            return;
        }
        // retrieve uid and set global value
        String userId = inState.getString("extra_user_id");
        LogUtils.d(TAG, "restoreGlobalState() -- uid is " + userId);
        // The uid is overwritten only by a non-empty saved value; otherwise the app keeps its
        // current one.
        if(StringUtils.isTextEmpty(userId) == false){
            app.setUid(userId);
        }
        // The login state always follows the saved user: present sets true, absent sets false,
        // whatever the app held before.
        UserAdapter loginUser = (UserAdapter) inState.getSerializable("extra_login_user");
        if(loginUser != null){
            app.setLoginUser(loginUser);
            // set login state to true here, it is a risk
            app.setLoginState(true);
        }else{
            // if login user is null, then it NOT been login
            app.setLoginState(false);
        }
        
        // restore location city name
       String locationCityName = inState.getString("extra_location_city_name");
       if(StringUtils.isTextEmpty(locationCityName) == false){
           app.setLocationCityName(locationCityName);
       }
       // restore location point
       // get current point lat/lon
       int latE6 = inState.getInt("extra_location_point_lat", 0);
       int lonE6 = inState.getInt("extra_location_point_lon", 0);
       // getInt returns 0 for a missing key, so 0 means not saved. A point whose latitude or
       // longitude is exactly 0 is therefore not restored.
       if(latE6 != 0 && lonE6 != 0){
           // generate new location GeoPoint
           GeoPoint locPoint = new GeoPoint(latE6, lonE6);
           // set in app
           app.setLocationGeoPoint(locPoint);
       }
       // restore current point
       latE6 = inState.getInt("extra_current_point_lat", 0);
       lonE6 = inState.getInt("extra_current_point_lon", 0);
       if(latE6 != 0 && lonE6 != 0){
           // generate GeoPoint
           GeoPoint currentPoint = new GeoPoint(latE6, lonE6);
           // set in app
           app.setmSelectedCurrentPoint(currentPoint);
       }
       // restore destination point
       latE6 = inState.getInt("extra_dest_point_lat", 0);
       lonE6 = inState.getInt("extra_dest_point_lon", 0);
       if(latE6 != 0 && lonE6 != 0){
           GeoPoint destPoint = new GeoPoint(latE6, lonE6);
           app.setmSelectedDestPoint(destPoint);
       }
       // restore lat
       String currentLat = inState.getString("extra_location_lat");
       // Strings are restored only when non-empty, so a saved empty value never clears what the
       // app already has.
       if(StringUtils.isTextEmpty(currentLat) == false){
           app.setLocationLat(currentLat);
       }
       // set lon
       String currentLon = inState.getString("extra_location_lon");
       if(StringUtils.isTextEmpty(currentLon) == false){
           app.setLocationLon(currentLon);
       }
       // restore location city, and if not null, set into app
       LocationItem locationCityItem = (LocationItem) inState.getSerializable("extra_location_city");
       // Serializable fields are restored only when non-null. Each cast throws ClassCastException
       // if the key holds another type.
       if(locationCityItem != null){
           app.setLocationCity(locationCityItem);
       }
       //restore check in and check out date
       Calendar checkIn = (Calendar) inState.getSerializable("extra_check_in");
       if(checkIn != null){
           app.setCheckIn(checkIn);
       }
       Calendar checkOut = (Calendar) inState.getSerializable("extra_check_out");
       if(checkOut != null){
           app.setCheckOut(checkOut);
       }
       // restore selected city
       LocationItem selectedCity = (LocationItem) inState.getSerializable("extra_select_city");
       if(selectedCity != null){
           app.setmSelectedCity(selectedCity);
       }
       // set current lat lon
       String lat =inState.getString("extra_current_lat");
       if(StringUtils.isTextEmpty(lat) == false){
           app.setCurrentLat(lat);
       }
       String lon = inState.getString("extra_current_lon");
       if(StringUtils.isTextEmpty(lon) == false){
           app.setCurrentLon(lon);
       }
       // set selected hotel item
       HotelItem hotelItem = (HotelItem) inState.getSerializable("extra_select_hotel_item");
       
       LogUtils.d(TAG, "restoreGlobalState() -- hotelItem is " + hotelItem);
       if(hotelItem != null){
           app.setSelectedHotelItem(hotelItem);
       }
       
       // set selected hotel room
       HotelRoomItem hotelRoom = (HotelRoomItem) inState.getSerializable("extra_select_room_item");
       if(hotelRoom != null){
           app.setSelectedHotelRoom(hotelRoom);
       }
       
       // set hotel filter
       HotelFilter filter = (HotelFilter) inState.getSerializable("EXTRA_FILTER");
       if(filter != null){
           app.setmHotelFilter(filter);
       }
       
       // restore promotion information
       PromotionItem promotionDetail = (PromotionItem) inState.getSerializable("extra_promotion_item");
       if(promotionDetail != null){
           app.setSelectedPromotionDetail(promotionDetail);
       }

       // restore the flight data
       Calendar flightDepartDate = (Calendar) inState.getSerializable("extra_flight_depart_date_calendar");
       if(flightDepartDate != null){
           app.setFlightDepartureDateCalendar(flightDepartDate);
       }
       LocationItem flightDepartCity = (LocationItem) inState.getSerializable("extra_flight_depart_city_item");
       if(flightDepartCity != null){
           app.setFlightDepartureCity(flightDepartCity);
       }
       LocationItem flightArriveCity = (LocationItem) inState.getSerializable("extra_flight_arrive_city_item");
       if(flightArriveCity != null){
           app.setFlightArriveCity(flightArriveCity);
       }
    }
}
