/*
 * Holds one optional custom identifier. It is built through the nested Builder: set
 * customIdentifier, then call build, which copies the value; an identifier that was never set
 * stays null.
 */
package io.mpos.transactionprovider;

public class FilterParameters {

    private String mCustomIdentifier;

    private FilterParameters(Builder builder) {
        mCustomIdentifier = builder.customIdentifier;
    }

    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    @Override
    public String toString() {
        return "FilterParameters{" +
                "mCustomIdentifier='" + mCustomIdentifier + '\'' +
                '}';
    }

    public static class Builder {
        private String customIdentifier;

        public FilterParameters build() {
            return new FilterParameters(this);
        }

        /**
         * Returns the same builder, so calls can be chained before build.
         */
        public Builder customIdentifier (String customIdentifier) {
            this.customIdentifier = customIdentifier;
            return this;
        }
    }
}
