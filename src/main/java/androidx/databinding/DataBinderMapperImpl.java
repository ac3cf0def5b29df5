package androidx.databinding;

/**
 * The list of the app's data-binding mappers, which the data-binding compiler writes in each app
 * and DataBindingUtil creates under this name. It holds the app's mapper,
 * com.elnorel.elnorel.DataBinderMapperImpl (which adds the library adapters' mapper), named by its
 * package so that it is loaded on the first binding that the others cannot make.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper("com.elnorel.elnorel");
    }
}
