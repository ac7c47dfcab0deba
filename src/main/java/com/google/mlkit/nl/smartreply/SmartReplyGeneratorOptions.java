package com.google.mlkit.nl.smartreply;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

/**
 * The options for configuring a {@link SmartReplyGenerator}.
 */
public class SmartReplyGeneratorOptions {

  /**
   * Default options have no executor, so zza() returns null for them.
   */
  static final SmartReplyGeneratorOptions zza =
      new Builder().build();

  @Nullable
  private final String zzb = null;
  @Nullable private final Executor zzc;

  /**
   * Only the executor is kept; the key and discriminator arguments are ignored, and zzb always
   * stays null.
   */
  SmartReplyGeneratorOptions(String key, Executor executor, zzh discriminator) {
    this.zzc = executor;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SmartReplyGeneratorOptions)) {
      return false;
    }
    SmartReplyGeneratorOptions that = (SmartReplyGeneratorOptions) o;
    // Since zzb is always null, two options compare equal exactly when their executors are equal
    // (or both null).
    return Objects.equal(this.zzb, that.zzb) && Objects.equal(this.zzc, that.zzc);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this.zzb, this.zzc);
  }

  /** Builder for {@link SmartReplyGeneratorOptions}. */
  public static class Builder {
    @Nullable private Executor zza;

    /**
     * Sets the executor for the generator.
     */
    @NonNull
    public Builder setExecutor(@RecentlyNonNull Executor executor) {
      this.zza = executor;
      return this;
    }

    /**
     * Builds the options with the configured executor.
     */
    @NonNull
    public SmartReplyGeneratorOptions build() {
      // No executor is required; leaving it unset builds options whose executor is null.
      return new SmartReplyGeneratorOptions(null, zza, null);
    }
  }

  /**
   * Returns the executor that the generator will use to run heavy tasks.
   *
   * @return the executor to run heavy tasks. Please refer to {@link Builder#setExecutor(Executor)}
   * for more details.
   */
  @RecentlyNullable
  public final Executor zza() {
    return zzc;
  }
}
