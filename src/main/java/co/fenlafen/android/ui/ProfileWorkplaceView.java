/*
 * Provides an editable form block for one workplace entry, built in code with a listener passed
 * in. Edits to employer name, work title, country, supervisor email or either date rerun
 * validation, and the listener is called only when validity flips. getWorkplaceExperience reads
 * the fields into a model, turning the country name into a code and dates into formatted strings.
 * setWorkplaceExperience fills the fields from a model in the reverse direction. Each block
 * carries a random ID used for equality, so two blocks with identical content stay distinct, and
 * its remove button asks the listener to drop it.
 */
package co.fenlafen.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.fenlafen.android.R;
import co.fenlafen.android.model.UserProfile;
import co.fenlafen.android.util.AfterTextChangedWatcher;
import co.fenlafen.android.util.DateUtil;
import co.fenlafen.android.util.LocationUtils;
import co.fenlafen.android.util.ViewUtils;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ViewConstructor")
public class ProfileWorkplaceView extends LinearLayout {
    /**
     * Identity key for equals and hashCode, generated fresh for each instance.
     */
    private final UUID ID = UUID.randomUUID();

    private final ProfileWorkplaceListener mListener;

    private final TextView mTitle;
    private final EditText mEmployerName;
    private final EditText mWorkTitle;
    private final EditText mEmployerWebsite;
    private final EditText mCountry;
    private final EditText mCity;
    private final EditText mSupervisorName;
    private final EditText mSupervisorEmail;
    private final EditText mSupervisorPhone;

    private final LazyDatePicker mStartDate;
    private final LazyDatePicker mEndDate;

    /**
     * Last validity reported to the listener; it starts false to match an empty form, so nothing
     * is sent until the content first becomes valid.
     */
    private boolean mValidContent;

    @SuppressLint("ClickableViewAccessibility")
    public ProfileWorkplaceView(Context context, ProfileWorkplaceListener listener) {
        super(context);

        final Context ctx = getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        inflater.inflate(R.layout.profile_workplace_section_layout, this);

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.bg_transparent_dark_grey_stroke_rounded);

        final int padding = getResources().getDimensionPixelSize(R.dimen.default_padding);
        setPadding(padding, 0, padding, 0);

        mListener = listener;

        mTitle = findViewById(R.id.profile_workplace_title);
        mEmployerName = findViewById(R.id.profile_employer_name);
        mWorkTitle = findViewById(R.id.profile_work_title);
        mEmployerWebsite = findViewById(R.id.profile_employer_website);
        mCountry = findViewById(R.id.profile_employer_country);
        mCity = findViewById(R.id.profile_employer_city);
        mSupervisorName = findViewById(R.id.profile_employer_supervisor_name);
        mSupervisorEmail = findViewById(R.id.profile_employer_supervisor_email);
        mSupervisorPhone = findViewById(R.id.profile_employer_phone_number);

        mStartDate = findViewById(R.id.profile_work_start_date);
        mEndDate = findViewById(R.id.profile_work_end_date);

        // Only these four text fields affect validity; website, city, supervisor name and phone
        // are optional and not watched.
        ViewUtils.addTextChangeListener(mTextChangeListener,
                mEmployerName,
                mWorkTitle,
                mCountry,
                mSupervisorEmail);

        findViewById(R.id.profile_remove_additional_experience)
                .setOnClickListener(view -> mListener.onRemove(this));

        // The country dropdown is backed by the names in the resource array; picking one writes
        // that name into mCountry, which fires the text watcher like typing does.
        ArrayAdapter<CharSequence> countriesAdapter = ArrayAdapter.createFromResource(ctx,
                R.array.country_names,
                R.layout.simple_spinner_item_layout);

        ViewUtils.setupEditTextWithDrawable(mCountry,
                R.drawable.ic_flag_black_24px,
                countriesAdapter,
                (adapterView, view, position, l) -> {
                    mCountry.setText(countriesAdapter.getItem(position));
                },
                true);

        // Both dates are required, so a change on either picker rechecks validity.
        mStartDate.setOnDateChangeListener(view -> refreshValidity());
        mEndDate.setOnDateChangeListener(view -> refreshValidity());
    }

    /**
     * As a field initializer this runs after super() but before the rest of the constructor body,
     * so it is already set when the constructor registers it.
     */
    protected final TextWatcher mTextChangeListener = new AfterTextChangedWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            refreshValidity();
        }
    };

    private String getFormattedDate(final LazyDatePicker datePicker) {
        final Date date = datePicker.getDate();
        // An unset picker yields null rather than an empty string.
        return date != null ? DateUtil.DATE_FORMAT.print(date.getTime()) : null;
    }

    private void refreshValidity() {
        // Calls out only on a change, flipping the flag and passing the new value in one step:
        // from false, filling every required field sends onValidityChange(true), and later edits
        // that stay valid send nothing.
        if (mValidContent != validateContent()) {
            mListener.onValidityChange(mValidContent = !mValidContent);
        }
    }

    private boolean validateContent() {
        // Both dates must be set before the text fields are even checked.
        if (mStartDate.getDate() == null || mEndDate.getDate() == null) {
            return false;
        }

        // Fails if any of the four is empty or only whitespace.
        return StringUtils.isNoneBlank(mEmployerName.getText().toString(),
                mWorkTitle.getText().toString(),
                mCountry.getText().toString(),
                mSupervisorEmail.getText().toString());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the per-instance ID, matching hashCode, so content never makes
        // two blocks equal.
        return obj != null && obj.getClass() == getClass() && ID.equals(((ProfileWorkplaceView) obj).ID);
    }

    @NonNull
    public UserProfile.WorkplaceExperience getWorkplaceExperience() {
        final UserProfile.WorkplaceExperience workplaceExperience =
                new UserProfile.WorkplaceExperience();

        workplaceExperience.setEmployerName(mEmployerName.getText().toString());
        workplaceExperience.setWorkTitle(mWorkTitle.getText().toString());
        workplaceExperience.setEmployerWebsite(mEmployerWebsite.getText().toString());
        // The field holds a display name, which is mapped to a country code for the model;
        // setWorkplaceExperience maps the code back to a name.
        workplaceExperience.setCountry(LocationUtils.getCountryCode(getContext(),
                mCountry.getText().toString()));
        workplaceExperience.setCity(mCity.getText().toString());
        workplaceExperience.setSupervisorName(mSupervisorName.getText().toString());
        workplaceExperience.setSupervisorEmail(mSupervisorEmail.getText().toString());
        workplaceExperience.setSupervisorPhone(mSupervisorPhone.getText().toString());
        workplaceExperience.setStartDate(getFormattedDate(mStartDate));
        workplaceExperience.setEndDate(getFormattedDate(mEndDate));

        return workplaceExperience;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    public boolean isValidContent() {
        return mValidContent;
    }

    public void setWorkplaceExperience(@Nullable UserProfile.WorkplaceExperience workplaceExperience) {
        // A null model leaves every field as it is and skips the validity refresh.
        if (workplaceExperience == null) {
            return;
        }

        // Setting a watched field reruns refreshValidity through the text watcher; the final
        // refresh below covers the dates set after these fields.
        mEmployerName.setText(workplaceExperience.getEmployerName());
        mWorkTitle.setText(workplaceExperience.getWorkTitle());
        mEmployerWebsite.setText(workplaceExperience.getEmployerWebsite());
        mCountry.setText(LocationUtils.getCountryName(getContext(),
                workplaceExperience.getCountry()));
        mCity.setText(workplaceExperience.getCity());
        mSupervisorName.setText(workplaceExperience.getSupervisorName());
        mSupervisorEmail.setText(workplaceExperience.getSupervisorEmail());
        mSupervisorPhone.setText(workplaceExperience.getSupervisorPhone());

        // An empty or null date string leaves the picker's current date in place.
        if (!TextUtils.isEmpty(workplaceExperience.getStartDate())) {
            mStartDate.setDate(DateUtil.parseDate(workplaceExperience.getStartDate()).toDate());
        }

        if (!TextUtils.isEmpty(workplaceExperience.getEndDate())) {
            mEndDate.setDate(DateUtil.parseDate(workplaceExperience.getEndDate()).toDate());
        }

        refreshValidity();
    }

    public void updateTitle(int position) {
        if (mTitle == null) {
            return;
        }

        // position fills the placeholder of the title format string, e.g. a second block gets
        // position passed as 2.
        mTitle.setText(getContext().getString(R.string.lbl_workplace_frm, position));
    }

    /**
     * Implemented by the owner of the blocks; onRemove passes this view so the owner can find it
     * by its ID-based equality.
     */
    public interface ProfileWorkplaceListener {

        void onValidityChange(boolean validContent);

        void onRemove(@NonNull ProfileWorkplaceView profileWorkplaceView);
    }
}
