package app.di

import com.elnorel.elnorel.data.retrofit_api.AccessPointUnlockApi
import com.elnorel.elnorel.data.retrofit_api.AmenitiesApi
import com.elnorel.elnorel.data.retrofit_api.CallsApi
import com.elnorel.elnorel.data.retrofit_api.CameraApi
import com.elnorel.elnorel.data.retrofit_api.CountryApi
import com.elnorel.elnorel.data.retrofit_api.DoorApi
import com.elnorel.elnorel.data.retrofit_api.ImageApi
import com.elnorel.elnorel.data.retrofit_api.MessagesApi
import com.elnorel.elnorel.data.retrofit_api.PermanentTokenApi
import com.elnorel.elnorel.data.retrofit_api.ReservationApi
import com.elnorel.elnorel.data.retrofit_api.ReservationsApi
import com.elnorel.elnorel.data.retrofit_api.ReviewAppApi
import com.elnorel.elnorel.data.retrofit_api.ThermostatApi
import com.elnorel.elnorel.data.retrofit_api.VehicleApi
import com.elnorel.elnorel.data.retrofit_api.VirtualKeyApi
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.fullstory.FS
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Each single is built lazily on first injection and then shared, so the clients created inside a
 * definition are built only once.
 */
val networkModule = module {

	single {
		RetrofitSingleton.getRetrofitPublicApi().create(VirtualKeyApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(CallsApi::class.java)
	}

	single {
		// Resolved through Koin, so injecting this fails if no Retrofit is bound in the graph.
		get<Retrofit>().create(CameraApi::class.java)
	}

	// Country lookup uses its own client with short timeouts
	single {
		// apply returns the builder, so the FullStory interceptors are added first and the timeout
		// calls continue on the same builder.
		val client = OkHttpClient.Builder().apply { FS.okhttp_addInterceptors(this) }
			.connectTimeout(5, TimeUnit.SECONDS)
			.readTimeout(5, TimeUnit.SECONDS)
			.writeTimeout(5, TimeUnit.SECONDS)
			.build()

		Retrofit.Builder()
			.client(client)
			.baseUrl("https://api.country.is/")
			.addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
			.build()
			.create(CountryApi::class.java)
	}

	single { get<Retrofit>().create(DoorApi::class.java) }

	single { get<Retrofit>().create(ImageApi::class.java) }

	single { RetrofitSingleton.getRetrofit().create(MessagesApi::class.java) }

	single { get<Retrofit>().create(PermanentTokenApi::class.java) }

	single {
		RetrofitSingleton.getRetrofitPublicApi().create(ReservationApi::class.java)
	}

	single {
		// No timeouts are set here, so this client keeps OkHttp's defaults of ten seconds each.
		val client = OkHttpClient.Builder().apply { FS.okhttp_addInterceptors(this) }.build()
		// Retrofit rejects a base URL with path segments unless it ends in a slash, so keep the
		// trailing one.
		Retrofit.Builder()
			.client(client)
			.baseUrl("https://review-apps.app.example/api/discovery/v1/review_apps/")
			.addConverterFactory(MoshiConverterFactory.create(RetrofitSingleton.generateMoshi()))
			.build()
			.create(ReviewAppApi::class.java)
	}

	single {
		get<Retrofit>().create(AccessPointUnlockApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(AmenitiesApi::class.java)
	}

	single {
		RetrofitSingleton.getRetrofit().create(ReservationsApi::class.java)
	}

	single {
		get<Retrofit>().create(ThermostatApi::class.java)
	}

	single {
		get<Retrofit>().create(VehicleApi::class.java)
	}
}
