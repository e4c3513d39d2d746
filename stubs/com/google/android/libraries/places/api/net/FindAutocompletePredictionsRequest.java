// Stand-in for the Google Places SDK: an autocomplete query, limited to one country.
package com.google.android.libraries.places.api.net;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final String country;

    private FindAutocompletePredictionsRequest(String query, String country) {
        this.query = query;
        this.country = country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() { return query; }
    public String getCountry() { return country; }

    public static final class Builder {
        private String query;
        private String country;

        public Builder setQuery(String value) { query = value; return this; }
        public Builder setCountry(String value) { country = value; return this; }

        /**
         * Only the query and country are kept here; the real request also carries a session token,
         * location bias and filters.
         */
        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(query, country);
        }
    }
}
