/*
 * Response wrapper carrying a single RebountyInfo, with Lombok-generated accessors.
 */
package co.fenlafen.android.model;

import lombok.Data;

@Data
public class RecommendationResponse {
  private Bounty.Rebounties.RebountyInfo rebountyInfo;

  public RecommendationResponse() {
  }
}
