/*
 * Wraps a serialized meta-info string in a model whose payload type is the nested MetaInfo,
 * passing both the string and MetaInfo.class to the BaseMetaModel constructor.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import lombok.Data;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public class ResponseApprovalInfo extends BaseMetaModel<ResponseApprovalInfo.MetaInfo> {
    /**
     * Public no-arg constructor that passes a null serialized string to the base.
     */
    public ResponseApprovalInfo() {
        this(null);
    }

    private ResponseApprovalInfo(final String eventInfoSerialized) {
        super(MetaInfo.class, eventInfoSerialized);
    }

    public static ResponseApprovalInfo valueOf(@NonNull final String str) {
        return !StringUtils.isEmpty(str) ? new ResponseApprovalInfo(str) : null;
    }

    @Data
    @JsonInclude(Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaInfo {
        private String bountyId;
        private String responseCreatorId;
        private String responseId;

        /**
         * String constants matching the property names; keep them in step if a field is renamed.
         */
        public static final class Fields {
            public static final String bountyId = "bountyId";
            public static final String responseCreatorId = "responseCreatorId";
            public static final String responseId = "responseId";
        }
    }
}
