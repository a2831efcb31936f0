package app.account;

import app.sms.CredentialCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Error listing the types that could not be processed.
 */
public final class ProcessingError extends ApiError
{
    final List<String> successful_types;
    final List<String> failed_types;
    final Map<String, List<String>> reasons;

    /**
     * Construct the processing error from an error collector.
     * @param errors The Error collector that was used as part of processing data.
     */
    public ProcessingError(CredentialCache.ErrorCollector errors)
    {
        super("Did not make changes to the following types " + errors.getErrorTypes() + " due to errors processing them");
        this.successful_types = new ArrayList<String>(Collections.unmodifiableMap(errors.successes).keySet());
        this.failed_types = errors.getErrorTypes();
        this.reasons = Collections.unmodifiableMap(errors.errors);
    }
}
