package com.cm.sjy.protocol.wxj;

import java.util.List;

/**
 * 坐标转地址(geocode)的返回: status "OK" with the results; a result is made of address components
 * (name and kinds, e.g. "country", "locality").
 */
public class GPSAddressEntity {
    private String status;
    private List<ResultsEntity> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsEntity> getResults() {
        return results;
    }

    public static class ResultsEntity {
        private List<AddressComponentsEntity> address_components;

        public List<AddressComponentsEntity> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsEntity {
            private String long_name;
            private List<String> types;

            public String getLong_name() {
                return long_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
