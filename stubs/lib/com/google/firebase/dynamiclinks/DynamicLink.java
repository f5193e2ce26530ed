// Stand-in for Firebase Dynamic Links' DynamicLink and its builders (not served by the registry). See
// FirebaseDynamicLinks: the "short" link handed back is the long link built here.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {

    public static class Builder {
        private Uri mLink;
        private String mDomainUriPrefix;
        private IosParameters mIosParameters;
        private SocialMetaTagParameters mSocialMetaTagParameters;

        Builder() {
        }

        public Uri getLink() {
            return mLink;
        }

        public Builder setLink(Uri link) {
            mLink = link;
            return this;
        }

        public String getDomainUriPrefix() {
            return mDomainUriPrefix;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            mDomainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            return setDomainUriPrefix("https://" + domain);
        }

        /**
         * The parameters are dropped in this stub, so the built link has no apn parameter, unlike
         * Firebase's long links, which carry the Android package.
         */
        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            return this;
        }

        public Builder setIosParameters(IosParameters iosParameters) {
            mIosParameters = iosParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            mSocialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        /**
         * Unlike Firebase, which asks its server for a short link, this stub builds the long link
         * locally from the prefix with path "/" and a link parameter, adding ibi, isi, st, sd and
         * si only when they are set.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            if (mLink == null || mDomainUriPrefix == null) {
                return Tasks.forException(new IllegalArgumentException("A link and a domain are required"));
            }
            Uri.Builder uri = Uri.parse(mDomainUriPrefix).buildUpon().path("/")
                    .appendQueryParameter("link", mLink.toString());
            if (mIosParameters != null) {
                appendIfSet(uri, "ibi", mIosParameters.mBundleId);
                appendIfSet(uri, "isi", mIosParameters.mAppStoreId);
            }
            if (mSocialMetaTagParameters != null) {
                appendIfSet(uri, "st", mSocialMetaTagParameters.mTitle);
                appendIfSet(uri, "sd", mSocialMetaTagParameters.mDescription);
                appendIfSet(uri, "si", mSocialMetaTagParameters.mImageUrl != null
                        ? mSocialMetaTagParameters.mImageUrl.toString() : null);
            }
            final Uri link = uri.build();
            return Tasks.forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return link;
                }
            });
        }

        private static void appendIfSet(Uri.Builder uri, String name, String value) {
            if (value != null) {
                uri.appendQueryParameter(name, value);
            }
        }
    }

    /**
     * The app's own package opens the link on Android; it adds nothing to the long link.
     */
    public static class AndroidParameters {

        public static class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static class IosParameters {
        final String mBundleId;
        final String mAppStoreId;

        IosParameters(String bundleId, String appStoreId) {
            mBundleId = bundleId;
            mAppStoreId = appStoreId;
        }

        public static class Builder {
            private final String mBundleId;
            private String mAppStoreId;

            public Builder(String bundleId) {
                mBundleId = bundleId;
            }

            public String getAppStoreId() {
                return mAppStoreId;
            }

            public Builder setAppStoreId(String appStoreId) {
                mAppStoreId = appStoreId;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(mBundleId, mAppStoreId);
            }
        }
    }

    public static class SocialMetaTagParameters {
        final String mTitle;
        final String mDescription;
        final Uri mImageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            mTitle = title;
            mDescription = description;
            mImageUrl = imageUrl;
        }

        public static class Builder {
            private String mTitle;
            private String mDescription;
            private Uri mImageUrl;

            public String getTitle() {
                return mTitle;
            }

            public Builder setTitle(String title) {
                mTitle = title;
                return this;
            }

            public String getDescription() {
                return mDescription;
            }

            public Builder setDescription(String description) {
                mDescription = description;
                return this;
            }

            public Uri getImageUrl() {
                return mImageUrl;
            }

            public Builder setImageUrl(Uri imageUrl) {
                mImageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(mTitle, mDescription, mImageUrl);
            }
        }
    }
}
