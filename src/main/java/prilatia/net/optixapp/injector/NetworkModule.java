/*
 * Builds the networking singletons for Dagger. One OkHttpClient with 15-second timeouts feeds both
 * Retrofit and Picasso, so API calls and image downloads share its settings. Retrofit converts
 * JSON through the Gson built here, which maps snake_case keys and uses custom deserializers for
 * several models. AuthManager takes the preferences qualified as "default", and ImageLoader
 * combines Picasso with the venue and auth managers. Dagger derives the order of construction from
 * the method parameters, so changing a parameter type changes which binding is pulled in.
 */
package prilatia.net.optixapp.injector;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import prilatia.net.optixapp.BuildConfig;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.model.ResourceAvailability;
import prilatia.net.optixapp.connect.data.ChatConversationDeserializer;
import prilatia.net.optixapp.connect.data.ChatConversationsResponse;
import prilatia.net.optixapp.dataModels.Image;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.feed.model.FeedItemDeserializer;
import prilatia.net.optixapp.homepage.data.HomeGroupsDeserializer;
import prilatia.net.optixapp.homepage.model.Group;
import prilatia.net.optixapp.plans.model.UsageKotlin;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.user.model.TimelineItemDeserializer;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.venueLocation.OperationHourDeserializer;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

@Module
public class NetworkModule {

    @Provides
    @Singleton
    public Retrofit provideRetrofit(OkHttpClient okHttpClient, Gson gson) {
        // Retrofit rejects a base URL whose path does not end with a slash, so API_URL must keep
        // one. RxJava2CallAdapterFactory.create() makes calls run on the subscribing thread unless
        // the caller adds subscribeOn.
        return new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient() {
        // Each timeout applies separately to one phase, not to the whole call. A phase idle for
        // more than 15 seconds fails with an IOException, which reaches the Retrofit or Picasso
        // caller.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS);

        return httpClientBuilder.build();
    }

    // Adds the default locale as the Accept-Language header.
    public class LanguageInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // Locale.toString() joins language and country with an underscore, so an English-US
            // device produces en_US here.
            String lang = Locale.getDefault().toString();
            Response response;
            if (lang != null) {
                Request request = chain.request().newBuilder()
                        .addHeader("Accept-Language", lang).build();
                response = chain.proceed(request);
            } else {
                response = chain.proceed(chain.request());
            }

            return response;
        }
    }

    @Provides
    @Singleton
    public Gson providesGson() {
        // Only fields marked @Expose are read or written, and Java field names become lower snake
        // case, so a field userName matches the JSON key user_name. Each registerTypeAdapter call
        // applies to the exact class given, not to its subclasses.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(ChatConversationsResponse.Wrapper.class, new ChatConversationDeserializer())
                .registerTypeAdapter(TimelineItem.class, new TimelineItemDeserializer())
                .registerTypeAdapter(FeedItem.class, new FeedItemDeserializer())
                .registerTypeAdapter(VenueLocation.class, new OperationHourDeserializer())
                .registerTypeAdapter(UsageKotlin.class, new UsageKotlin.Deserializer())
                .registerTypeAdapter(Image.class, new Image.Deserializer())
                .registerTypeAdapter(ResourceAvailability.Times.class, new ResourceAvailability.Times.Deserializer(AppUtil.SERVER_DATE_FORMATTER))
                .registerTypeAdapter(Group.class, new HomeGroupsDeserializer())
                .create();

        return gson;
    }

    @Provides
    @Singleton
    public Picasso providePicasso(PrilatiaApplication app, OkHttpClient okHttpClient) {
        Picasso.Builder picassoBuilder =
                new Picasso.Builder(app);
        // Reusing the injected client gives image downloads the same timeouts and connection pool
        // as API calls.
        picassoBuilder.downloader(new OkHttp3Downloader(okHttpClient));
        // ARGB_8888 uses 4 bytes per pixel, so a 200 by 200 image decodes to 160,000 bytes.
        picassoBuilder.defaultBitmapConfig(Bitmap.Config.ARGB_8888);
        return picassoBuilder.build();
    }

    @Provides
    @Singleton
    public AuthManager provideAuthManager(@Named("default") SharedPreferences prefs) {
        // Shares the "default" preferences file with the VenueManager binding in
        // PersistenceModule.
        return new AuthManager(prefs);
    }

    @Provides
    @Singleton
    public ImageLoader provideImageLoader(PrilatiaApplication app, Picasso picasso, VenueManager venueManager, AuthManager authManager) {
        // The constructor takes Picasso before the application, the reverse of this method's
        // parameter order.
        return new ImageLoader(picasso, app, venueManager, authManager);
    }
}
