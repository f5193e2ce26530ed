/*
 * Builds and holds the core object graph for one RMApplication. Each getter returns an object made
 * by CoreModule or StorageModule and wires in the objects it needs by calling the matching
 * getters. Twelve types are created lazily and cached in volatile Object fields that start as a
 * MemoizedSentinel; the first call creates the object under a lock, and later calls return that
 * same instance. VideoplayerHelper, FeatureCheckerDelegate and AgeGateRepository are not cached
 * and go through their module methods on every call. Builder requires the application and creates
 * fresh module objects.
 */
package co.evrato.fancompanion.injection.core;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.fcm.FcmSNSManager;
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate;
import co.evrato.fancompanion.ui.agegate.AgeGateRepository;
import co.evrato.fancompanion.ui.topics.TimeZonesHelper;
import co.evrato.fancompanion.ui.topics.TopicsHelper;
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager;
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper;
import co.evrato.fancompanion.util.AndroidResourceManager;
import co.evrato.fancompanion.util.AudioDelegate;
import co.evrato.fancompanion.util.FeatureCheckerDelegate;
import co.evrato.fancompanion.util.data.DataStorageRepository;
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository;
import co.evrato.fancompanion.util.data.SettingsStorageRepository;
import co.evrato.fancompanion.util.data.TimezoneStorageRepository;
import co.evrato.fancompanion.util.data.TopicsStorageRepository;

import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

public final class DaggerCoreComponent implements CoreComponent {
  public final CoreModule coreModule;

  public final RMApplication application;

  public final StorageModule storageModule;

  /**
   * Each cache field holds its own MemoizedSentinel until first use, and that sentinel is also the
   * lock object. Filling different fields therefore never contends on a shared lock, and the
   * volatile write publishes the finished object to other threads.
   */
  public volatile Object androidResourceManager = new MemoizedSentinel();

  public volatile Object settingsStorageRepository = new MemoizedSentinel();

  public volatile Object timezoneStorageRepository = new MemoizedSentinel();

  public volatile Object topicsStorageRepository = new MemoizedSentinel();

  public volatile Object advertisingDelegate = new MemoizedSentinel();

  public volatile Object dataStorageRepository = new MemoizedSentinel();

  public volatile Object audioDelegate = new MemoizedSentinel();

  public volatile Object fcmSNSManager = new MemoizedSentinel();

  public volatile Object fcmSNSStorageRepository = new MemoizedSentinel();

  public volatile Object timeZonesHelper = new MemoizedSentinel();

  public volatile Object topicsSubscriptionManager = new MemoizedSentinel();

  public volatile Object topicsHelper = new MemoizedSentinel();

  /**
   * Takes the modules and application as given; nothing is built here, and each dependency waits
   * until its getter is first called.
   */
  public DaggerCoreComponent(CoreModule coreModule, StorageModule storageModule,
      RMApplication application) {
    this.coreModule = coreModule;
    this.application = application;
    this.storageModule = storageModule;

  }

  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public VideoplayerHelper getVideoplayerHelper() {
    // Not cached: every call asks the module for a helper, though its repository and advertising
    // delegate are the cached instances.
    return CoreModule_ProvideVideoplayerHelperFactory.provideVideoplayerHelper(coreModule, getDataStorageRepository(), getAdvertisingDelegate());
  }

  @Override
  public FeatureCheckerDelegate getFeatureCheckerDelegate() {
    // Also uncached; the application is passed straight through, while the data repository comes
    // from its cached getter.
    return CoreModule_ProvideFeatureCheckerDelegateFactory.provideFeatureCheckerDelegate(coreModule, getDataStorageRepository(), application);
  }

  @Override
  public AgeGateRepository getAgeGateRepository() {
    // Goes to the module on each call; this component keeps no field for it.
    return StorageModule_ProvideAgeGateRepositoryFactory.provideAgeGateRepository(storageModule);
  }

  @Override
  public AudioDelegate getAudioDelegate() {
    // Double-checked lazy init: after the first call, a plain volatile read serves every call
    // without locking.
    Object local = audioDelegate;
    if (local instanceof MemoizedSentinel) {
      // Locks on the sentinel itself, then rereads the field, since another thread may have filled
      // it while this one waited.
      synchronized (local) {
        local = audioDelegate;
        if (local instanceof MemoizedSentinel) {
          local = CoreModule_ProvideAudioDelegateFactory.provideAudioDelegate(coreModule);
          // reentrantCheck throws IllegalStateException if the field already holds a different
          // object, which can happen only when creating the value re-entered this getter;
          // otherwise it returns the new value to store.
          audioDelegate = DoubleCheck.reentrantCheck(audioDelegate, local);
        }
      }
    }
    // Once filled, the field never goes back to a sentinel, so every later call returns this same
    // object.
    return (AudioDelegate) local;
  }

  @Override
  public AdvertisingDelegate getAdvertisingDelegate() {
    Object local = advertisingDelegate;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = advertisingDelegate;
        if (local instanceof MemoizedSentinel) {
          // Creating the advertising delegate first fills the data-storage cache, which may take
          // that field's lock while this one is held.
          local = CoreModule_ProvideAdvertisingDelegateFactory.provideAdvertisingDelegate(coreModule, getDataStorageRepository());
          advertisingDelegate = DoubleCheck.reentrantCheck(advertisingDelegate, local);
        }
      }
    }
    return (AdvertisingDelegate) local;
  }

  @Override
  public TopicsHelper getTopicsHelper() {
    Object local = topicsHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsHelper;
        if (local instanceof MemoizedSentinel) {
          // Asking for the subscription manager here may build the whole chain beneath it: topics
          // storage, FcmSNSManager, and the settings and FCM storage repositories.
          local = CoreModule_ProvideTopicsHelperFactory.provideTopicsHelper(coreModule, getTopicsSubscriptionManager());
          topicsHelper = DoubleCheck.reentrantCheck(topicsHelper, local);
        }
      }
    }
    return (TopicsHelper) local;
  }

  @Override
  public TimeZonesHelper getTimeZonesHelper() {
    Object local = timeZonesHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = timeZonesHelper;
        if (local instanceof MemoizedSentinel) {
          // Arguments are resolved left to right, so settings is cached first; when the
          // subscription manager's chain asks for settings again, it gets the same instance.
          local = CoreModule_ProvideTimeZonesHelperFactory.provideTimeZonesHelper(coreModule, getSettingsStorageRepository(), getTopicsSubscriptionManager(), getTimezoneStorageRepository());
          timeZonesHelper = DoubleCheck.reentrantCheck(timeZonesHelper, local);
        }
      }
    }
    return (TimeZonesHelper) local;
  }

  @Override
  public FcmSNSManager getFcmSNSManager() {
    Object local = fcmSNSManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = fcmSNSManager;
        if (local instanceof MemoizedSentinel) {
          // Both storage repositories are cached in this component, so the manager shares them
          // with other consumers, such as TimeZonesHelper.
          local = CoreModule_ProvideSNSManagerFactory.provideSNSManager(coreModule, getSettingsStorageRepository(), getFcmSNSStorageRepository());
          fcmSNSManager = DoubleCheck.reentrantCheck(fcmSNSManager, local);
        }
      }
    }
    return (FcmSNSManager) local;
  }

  @Override
  public DataStorageRepository getDataStorageRepository() {
    Object local = dataStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = dataStorageRepository;
        if (local instanceof MemoizedSentinel) {
          // The data repository depends on the AndroidResourceManager, which is created from the
          // application the first time it is needed.
          local = StorageModule_ProvideDataStorageRepositoryFactory.provideDataStorageRepository(storageModule, getAndroidResourceManager());
          dataStorageRepository = DoubleCheck.reentrantCheck(dataStorageRepository, local);
        }
      }
    }
    return (DataStorageRepository) local;
  }

  @Override
  public FcmSNSStorageRepository getFcmSNSStorageRepository() {
    Object local = fcmSNSStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = fcmSNSStorageRepository;
        if (local instanceof MemoizedSentinel) {
          // Built from the application alone; it depends on no other cached object.
          local = StorageModule_ProvideFcmSNSStorageRepositoryFactory.provideFcmSNSStorageRepository(storageModule, application);
          fcmSNSStorageRepository = DoubleCheck.reentrantCheck(fcmSNSStorageRepository, local);
        }
      }
    }
    return (FcmSNSStorageRepository) local;
  }

  @Override
  public TopicsSubscriptionManager getTopicsSubscriptionManager() {
    Object local = topicsSubscriptionManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsSubscriptionManager;
        if (local instanceof MemoizedSentinel) {
          // Topics storage is resolved before FcmSNSManager, matching the module method's
          // parameter order.
          local = CoreModule_ProvideTopicsSubscriptionManagerFactory.provideTopicsSubscriptionManager(coreModule, getTopicsStorageRepository(), getFcmSNSManager());
          topicsSubscriptionManager = DoubleCheck.reentrantCheck(topicsSubscriptionManager, local);
        }
      }
    }
    return (TopicsSubscriptionManager) local;
  }

  /**
   * Public but not marked as an override; it backs getDataStorageRepository and uses the same lazy
   * caching as the others.
   */
  public final AndroidResourceManager getAndroidResourceManager() {
    Object local = androidResourceManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = androidResourceManager;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideAndroidResourceManagerFactory.provideAndroidResourceManager(storageModule, application);
          androidResourceManager = DoubleCheck.reentrantCheck(androidResourceManager, local);
        }
      }
    }
    return (AndroidResourceManager) local;
  }

  /**
   * Shared by FcmSNSManager and TimeZonesHelper; created once from the application.
   */
  public final SettingsStorageRepository getSettingsStorageRepository() {
    Object local = settingsStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = settingsStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideSettingsStorageRepositoryFactory.provideSettingsStorageRepository(storageModule, application);
          settingsStorageRepository = DoubleCheck.reentrantCheck(settingsStorageRepository, local);
        }
      }
    }
    return (SettingsStorageRepository) local;
  }

  /**
   * Used only by TimeZonesHelper within this component.
   */
  public final TimezoneStorageRepository getTimezoneStorageRepository() {
    Object local = timezoneStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = timezoneStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideTimezoneStorageRepositoryFactory.provideTimezoneStorageRepository(storageModule, application);
          timezoneStorageRepository = DoubleCheck.reentrantCheck(timezoneStorageRepository, local);
        }
      }
    }
    return (TimezoneStorageRepository) local;
  }

  /**
   * Used only by the subscription manager within this component.
   */
  public final TopicsStorageRepository getTopicsStorageRepository() {
    Object local = topicsStorageRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = topicsStorageRepository;
        if (local instanceof MemoizedSentinel) {
          local = StorageModule_ProvideTopicsStorageRepositoryFactory.provideTopicsStorageRepository(storageModule, application);
          topicsStorageRepository = DoubleCheck.reentrantCheck(topicsStorageRepository, local);
        }
      }
    }
    return (TopicsStorageRepository) local;
  }

  /**
   * Collects the one required input, the application, before build.
   */
  public static final class Builder implements CoreComponent.Builder {
    public RMApplication application;

    public Builder() {
    }

    @Override
    public Builder application(RMApplication application) {
      // A null application is rejected here with NullPointerException, so build never receives an
      // explicit null.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public CoreComponent build() {
      // Throws IllegalStateException naming RMApplication if application was never set.
      Preconditions.checkBuilderRequirement(application, RMApplication.class);
      // Each build gets new module instances and its own set of caches, so two components built
      // from the same application share no cached objects.
      return new DaggerCoreComponent(new CoreModule(), new StorageModule(), application);
    }
  }
}
