// Stand-in for the analytics SDK: a reported location.
package com.kwai.kanas.location;

public class Location {
    public String mAddress, mCountry, mProvince, mCity, mCounty, mStreet;
    public double mLatitude, mLongitude;
}
