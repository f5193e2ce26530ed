// Stand-in for Google Pay's TransactionInfo (billing; play-services-wallet is not served): the price, its
// status and currency a payment sheet shows.
package com.google.android.gms.wallet;

public final class TransactionInfo {
    private String totalPrice;
    private int totalPriceStatus;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public final class Builder {
        public Builder setTotalPrice(String price) {
            totalPrice = price;
            return this;
        }

        public Builder setTotalPriceStatus(int status) {
            totalPriceStatus = status;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
