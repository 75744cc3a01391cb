package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by name; it merges the app's binding mapper (written here as
 * the data-binding compiler would generate it).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Adds the app's mapper, which is where the app's layouts find their bindings.
     */
    DataBinderMapperImpl() {
        addMapper(new app.databinding.AppDataBinderMapper());
    }
}
