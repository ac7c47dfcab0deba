/*
 * Lombok data holder for a list of bounty search hits.
 */
package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;

@Data
public class SearchBountyResults {
    private List<Search.Bounty> bounties;
    private int dummy = 1;
}
