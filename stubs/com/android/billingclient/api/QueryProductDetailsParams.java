/*
 * Stand-in for the Google Play Billing Library, which Maven Central does not serve: a store on
 * this device that connects, offers the app's one-time pro product and holds no purchases, so a
 * billing flow ends as backed out by the buyer, unless test code fills it through StubStore.
 * Nothing reaches Google Play.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsParams {

    private final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    List<Product> getProductList() {
        return mProductList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private final List<Product> mProductList = new ArrayList<>();

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            mProductList.clear();
            mProductList.addAll(productList);
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(Collections.unmodifiableList(new ArrayList<>(mProductList)));
        }
    }

    public static final class Product {

        private final String mProductId;
        private final String mProductType;

        private Product(String productId, String productType) {
            mProductId = productId;
            mProductType = productType;
        }

        String getProductId() {
            return mProductId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {

            private String mProductId;
            private String mProductType;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                mProductType = productType;
                return this;
            }

            public Product build() {
                return new Product(mProductId, mProductType);
            }
        }
    }
}
