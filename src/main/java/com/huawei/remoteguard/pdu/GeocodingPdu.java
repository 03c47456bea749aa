/*
 * Gson target for a geocoding reply: a return code and description as strings, plus a list of
 * sites. Each site nests an address, a location, a point-of-interest record and a viewport box.
 * Only some fields carry @Expose and @SerializedName. The rest keep their Java names, so under
 * Gson's default naming they would match JSON keys such as mSiteId, and a Gson built to require
 * @Expose skips them entirely. Every nested class is a plain holder whose setters and getters
 * share one field each, with no checks.
 */
package com.huawei.remoteguard.pdu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Geocoding result: return code, description and the matched sites.
 */
public class GeocodingPdu {

    /**
     * One matched site. formatAddress, name and address are the keys mapped explicitly, while
     * location, site ID, AOI flag, POI and viewport are left to default field naming.
     */
    public static class SitesUnit {
        @Expose
        @SerializedName("formatAddress")
        private String mFormatAddress;

        @Expose
        @SerializedName("name")
        private String mName;

        private LocationUnit mLocation;

        @Expose
        @SerializedName("address")
        private AddressUnit mAddress;

        private String mSiteId;

        /**
         * Boxed so that it stays null rather than false when the JSON never supplies it.
         */
        private Boolean mIsAoi;

        private PoiUnit mPoi;

        private ViewportUnit mViewport;

        public String getFormatAddress() {
            return mFormatAddress;
        }

        public String getName() {
            return mName;
        }

        public LocationUnit getLocation() {
            return mLocation;
        }

        public AddressUnit getAddress() {
            return mAddress;
        }

        public String getSiteId() {
            return mSiteId;
        }

        /**
         * Returns the boxed value; using it directly in a condition unboxes it and throws
         * NullPointerException when it was never set.
         */
        public Boolean isAoiFlag() {
            return mIsAoi;
        }

        public PoiUnit getPoi() {
            return mPoi;
        }

        public ViewportUnit getViewport() {
            return mViewport;
        }

        /**
         * Parameters reuse the field names here and in the nested classes, so the this. prefix is
         * what makes each assignment reach the field instead of the parameter.
         */
        public void setFormatAddress(String mFormatAddress) {
            this.mFormatAddress = mFormatAddress;
        }

        public void setName(String mName) {
            this.mName = mName;
        }

        public void setLocation(LocationUnit mLocation) {
            this.mLocation = mLocation;
        }

        public void setAddress(AddressUnit mAddress) {
            this.mAddress = mAddress;
        }

        public void setSiteId(String mSiteId) {
            this.mSiteId = mSiteId;
        }

        public void setAoiFlag(Boolean mIsAoi) {
            this.mIsAoi = mIsAoi;
        }

        public void setPoi(PoiUnit mPoi) {
            this.mPoi = mPoi;
        }

        public void setViewport(ViewportUnit mViewport) {
            this.mViewport = mViewport;
        }

        /**
         * Point coordinates held as primitive doubles, so an unset coordinate reads as 0.0 and
         * cannot be told apart from a real zero.
         */
        public static class LocationUnit {
            private double mLocationLat;

            private double mLocationLng;

            public double getLat() {
                return mLocationLat;
            }

            public double getLng() {
                return mLocationLng;
            }

            public void setLat(double mLocationLat) {
                this.mLocationLat = mLocationLat;
            }

            public void setLng(double mLocationLng) {
                this.mLocationLng = mLocationLng;
            }
        }

        /**
         * Address parts: country, city, adminArea and tertiaryAdminArea are mapped by key.
         */
        public static class AddressUnit {
            @Expose
            @SerializedName("country")
            private String mCountry;

            @Expose
            @SerializedName("city")
            private String mCity;

            @Expose
            @SerializedName("adminArea")
            private String mAdminArea;

            private String mCountryCode;

            private String mSubAdminArea;

            @Expose
            @SerializedName("tertiaryAdminArea")
            private String mTertiaryAdminArea;

            private String mPostalCode;

            public String getCountry() {
                return mCountry;
            }

            public String getCity() {
                return mCity;
            }

            public String getAdminArea() {
                return mAdminArea;
            }

            public String getCountryCode() {
                return mCountryCode;
            }

            public String getSubAdminArea() {
                return mSubAdminArea;
            }

            public String getTertiaryAdminArea() {
                return mTertiaryAdminArea;
            }

            public String getPostalCode() {
                return mPostalCode;
            }

            public void setCountry(String mCountry) {
                this.mCountry = mCountry;
            }

            public void setCity(String mCity) {
                this.mCity = mCity;
            }

            public void setAdminArea(String mAdminArea) {
                this.mAdminArea = mAdminArea;
            }

            public void setCountryCode(String mCountryCode) {
                this.mCountryCode = mCountryCode;
            }

            public void setSubAdminArea(String mSubAdminArea) {
                this.mSubAdminArea = mSubAdminArea;
            }

            public void setTertiaryAdminArea(String mTertiaryAdminArea) {
                this.mTertiaryAdminArea = mTertiaryAdminArea;
            }

            public void setPostalCode(String mPostalCode) {
                this.mPostalCode = mPostalCode;
            }
        }

        /**
         * Point-of-interest details. All four fields are unannotated, and the boxed Integer rating
         * stays null rather than 0 when absent.
         */
        public static class PoiUnit {
            private String mInternationalPhone;

            private List<String> mPoiTypes;

            private Integer mRating;

            private List<String> mHwPoiTypes;

            public String getInternationalPhone() {
                return mInternationalPhone;
            }

            public List<String> getPoiTypes() {
                return mPoiTypes;
            }

            public Integer getRating() {
                return mRating;
            }

            public List<String> getHwPoiTypes() {
                return mHwPoiTypes;
            }

            public void setInternationalPhone(String mInternationalPhone) {
                this.mInternationalPhone = mInternationalPhone;
            }

            public void setPoiTypes(List<String> mPoiTypes) {
                this.mPoiTypes = mPoiTypes;
            }

            public void setRating(Integer mRating) {
                this.mRating = mRating;
            }

            public void setHwPoiTypes(List<String> mHwPoiTypes) {
                this.mHwPoiTypes = mHwPoiTypes;
            }
        }

        /**
         * A bounding box given by its northeast and southwest corners, each its own class with
         * getLat and getLng.
         */
        public static class ViewportUnit {
            private NortheastUnit mNortheast;

            private SouthwestUnit mSouthwest;

            public NortheastUnit getNortheast() {
                return mNortheast;
            }

            public SouthwestUnit getSouthwest() {
                return mSouthwest;
            }

            public void setNortheast(NortheastUnit mNortheast) {
                this.mNortheast = mNortheast;
            }

            public void setSouthwest(SouthwestUnit mSouthwest) {
                this.mSouthwest = mSouthwest;
            }

            /**
             * Same shape as SouthwestUnit but with differently named fields, so under default
             * naming the two corners read different JSON keys (mNorthLat versus mLat).
             */
            public static class NortheastUnit{
                private double mNorthLat;

                private double mNorthLng;

                public double getLat() {
                    return mNorthLat;
                }

                public double getLng() {
                    return mNorthLng;
                }

                public void setLat(double mNorthLat) {
                    this.mNorthLat = mNorthLat;
                }

                public void setLng(double mNorthLng) {
                    this.mNorthLng = mNorthLng;
                }
            }

            public static class SouthwestUnit{
                private double mLat;

                private double mLng;

                public double getLat() {
                    return mLat;
                }

                public double getLng() {
                    return mLng;
                }

                public void setLat(double mLat) {
                    this.mLat = mLat;
                }

                public void setLng(double mLng) {
                    this.mLng = mLng;
                }
            }
        }
    }

    /**
     * Kept as a String rather than a number, so callers compare codes as text.
     */
    @Expose
    @SerializedName("returnCode")
    private String mReturnCode;

    @Expose
    @SerializedName("returnDesc")
    private String mReturnDesc;

    /**
     * Null when the reply has no sites key.
     */
    @Expose
    @SerializedName("sites")
    private List<SitesUnit> mSites;

    public String getReturnCode() {
        return mReturnCode;
    }

    public String getReturnDesc() {
        return mReturnDesc;
    }

    public List<SitesUnit> getSites() {
        return mSites;
    }

    /**
     * Setters here and in the nested classes store the given reference as is, so later changes to
     * a passed list show through the getter.
     */
    public void setReturnCode(String mReturnCode) {
        this.mReturnCode = mReturnCode;
    }

    public void setReturnDesc(String mReturnDesc) {
        this.mReturnDesc = mReturnDesc;
    }

    public void setSites(List<SitesUnit> mSites) {
        this.mSites = mSites;
    }
}
