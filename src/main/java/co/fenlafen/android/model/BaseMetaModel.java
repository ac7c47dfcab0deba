/*
 * Splits a structured document into its markdown part and a metadata object of the given type, and
 * rebuilds the document text from those two parts in toString.
 */
package co.fenlafen.android.model;

import com.fasterxml.jackson.core.JsonProcessingException;

import lombok.Getter;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;

@Getter @Setter
public class BaseMetaModel<T> {

    protected StructuredDescription structuredDescription;
    protected StructuredDescription.MarkDoc markDoc;
    protected T meta;
    protected String metaError;

    protected BaseMetaModel(final Class<T> typeObj, String doc) {
        structuredDescription = new StructuredDescription(doc);
        markDoc = structuredDescription.getDocAsMarkDoc();
        // A metadata parse failure is kept as its message in metaError, leaving meta null, instead
        // of being thrown.
        try {
            meta = structuredDescription.getMetaAsObj(typeObj);
            metaError = null;
        } catch (JsonProcessingException e) {
            meta = null;
            metaError = e.getMessage();
        }
    }

    @Override
    @NotNull
    public String toString() {
        // Works from the current markDoc and meta, so changes made through the setters show up in
        // the output.
        StructuredDescription structuredDescription = new StructuredDescription();
        structuredDescription.setDoc(markDoc != null ? markDoc.toString() : null);
        structuredDescription.setMetaAsObj(meta);
        return structuredDescription.toString();
    }
}
