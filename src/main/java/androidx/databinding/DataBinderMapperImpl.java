/*
 * Registers the app package's binding mapper with data binding's merged mapper.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.vallador.app.DataBinderMapperImpl());
  }
}
