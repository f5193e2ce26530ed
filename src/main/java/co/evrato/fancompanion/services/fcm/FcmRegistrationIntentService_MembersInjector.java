/*
 * Fills the two injected fields of FcmRegistrationIntentService from providers. injectMembers
 * takes one value from each provider per call and assigns it through the static helpers, which can
 * also set a single field directly.
 */
package co.evrato.fancompanion.services.fcm;

import co.evrato.fancompanion.ui.topics.TimeZonesHelper;

import dagger.MembersInjector;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

public final class FcmRegistrationIntentService_MembersInjector implements MembersInjector<FcmRegistrationIntentService> {
    public final Provider<FcmSNSManager> fcmSNSManagerProvider;

    public final Provider<TimeZonesHelper> timeZonesHelperProvider;

    public FcmRegistrationIntentService_MembersInjector(Provider<FcmSNSManager> fcmSNSManagerProvider, Provider<TimeZonesHelper> timeZonesHelperProvider) {
        this.fcmSNSManagerProvider = fcmSNSManagerProvider;
        this.timeZonesHelperProvider = timeZonesHelperProvider;
    }

    public static MembersInjector<FcmRegistrationIntentService> create(Provider<FcmSNSManager> fcmSNSManagerProvider, Provider<TimeZonesHelper> timeZonesHelperProvider) {
        return new FcmRegistrationIntentService_MembersInjector(fcmSNSManagerProvider, timeZonesHelperProvider);
    }

    /**
     * Each call asks both providers again, so every service instance gets whatever the providers
     * supply at that moment.
     */
    @Override
    public void injectMembers(FcmRegistrationIntentService instance) {
        injectFcmSNSManager(instance, fcmSNSManagerProvider.get());
        injectTimeZonesHelper(instance, timeZonesHelperProvider.get());
    }

    /**
     * The annotation names the field this helper writes; the field must stay public for this
     * direct assignment.
     */
    @InjectedFieldSignature("co.evrato.fancompanion.services.fcm.FcmRegistrationIntentService.fcmSNSManager")
    public static void injectFcmSNSManager(FcmRegistrationIntentService instance,
            FcmSNSManager fcmSNSManager) {
        instance.fcmSNSManager = fcmSNSManager;
    }

    @InjectedFieldSignature("co.evrato.fancompanion.services.fcm.FcmRegistrationIntentService.timeZonesHelper")
    public static void injectTimeZonesHelper(FcmRegistrationIntentService instance,
            TimeZonesHelper timeZonesHelper) {
        instance.timeZonesHelper = timeZonesHelper;
    }
}
