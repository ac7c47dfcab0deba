package co.fenlafen.android.model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Holds a list of users; dummy starts at 1 in every new instance.
 */
@NoArgsConstructor
@ToString
@Data
public class SearchUserResults {

    /** a list of users */
    private List<Search.User> users;

    /** a dummy */
    private int dummy = 1;
}
