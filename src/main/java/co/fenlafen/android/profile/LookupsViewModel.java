/*
 * Keeps the skill, industry and country lookup lists as LiveData for screens to observe, loading
 * each type with a Retrofit call. refreshLookups cancels pending calls for the given types and
 * starts new ones. Each callback stores the returned list in the matching LiveData, or null on
 * failure or an empty body. The latest call per type is remembered so it can be cancelled, and
 * onCleared cancels all of them.
 */
package co.fenlafen.android.profile;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import co.fenlafen.android.model.EdgeApiData;
import co.fenlafen.android.model.LookupType;
import co.fenlafen.android.service.Services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LookupsViewModel extends ViewModel {

	private final MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> skillsets = new MutableLiveData<>();
	private final MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> countries = new MutableLiveData<>();
	private final MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> industries = new MutableLiveData<>();
	/**
	 * Holds the latest call per type; entries are replaced on refresh and never removed.
	 */
	private final Map<LookupType, Call<EdgeApiData.LookupResult>> callsMap = new HashMap<>();

	/**
	 * Failure or a missing body yields null, so observers must accept null; types other than these
	 * three are ignored.
	 */
	private void update(LookupType type, @Nullable final Response<EdgeApiData.LookupResult> response) {
		final MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> data;
		final List<EdgeApiData.LookupResult.LookupItem> value;
		switch (type) {
			case SKILL:
				data = skillsets;
				value = response != null && response.body() != null ? response.body().getList() : null;
				break;
			case INDUSTRY:
				data = industries;
				value = response != null && response.body() != null ? response.body().getList() : null;
				break;
			case COUNTRY:
				data = countries;
				value = response != null && response.body() != null ? response.body().getList() : null;
				break;
			default:
				return;
		}
		// setValue must run on the main thread, which is where Retrofit delivers enqueue callbacks
		// on Android.
		data.setValue(value);
	}

	public void cancelCalls(LookupType... types) {
		if (callsMap.isEmpty()) {
			return;
		}
		// A null array means every type, which is how onCleared cancels everything.
		final LookupType[] all = types != null ? types : LookupType.values();
		for (LookupType type : all) {
			Call<EdgeApiData.LookupResult> call = callsMap.get(type);
			if (call != null) {
				call.cancel();
			}
		}
	}

	public MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> getCountries() {
		return countries;
	}

	public MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> getIndustries() {
		return industries;
	}

	public MutableLiveData<List<EdgeApiData.LookupResult.LookupItem>> getSkillsets() {
		return skillsets;
	}

	/**
	 * Retrieves correct type to pass to the lookups request.
	 */
	public LookupType getTypeForGetListRequest(LookupType type) {
		// COUNTRY is requested as JOB_COUNTRY, while its result is still stored under COUNTRY:
		// refreshLookups(COUNTRY) fills countries.
		return type == LookupType.COUNTRY ? LookupType.JOB_COUNTRY : type;
	}

	@Override
	protected void onCleared() {
		cancelCalls((LookupType[]) null);
		super.onCleared();
	}

	public void refreshLookups(LookupType... types) {
		// Pending calls for the same types are cancelled before new ones start.
		cancelCalls(types);
		for (final LookupType type : types) {
			Call<EdgeApiData.LookupResult> call = Services.get()
					.getEdgeAPI()
					.getLookups(getTypeForGetListRequest(type));
			call.enqueue(new Callback<EdgeApiData.LookupResult>() {
				@Override
				public void onFailure(@NonNull Call<EdgeApiData.LookupResult> call, @NonNull Throwable t) {
					update(type, null);
				}

				@Override
				public void onResponse(@NonNull Call<EdgeApiData.LookupResult> call, @NonNull Response<EdgeApiData.LookupResult> response) {
					update(type, response);
				}
			});
			callsMap.put(type, call);
		}
	}
}
