/*
 * Renders the categories screen with fixed sample data through one shared composable lambda. The
 * static previewContent field is built once, when the class loads, around the
 * CategoriesPreviewContent singleton, and the getter hands out that same object. When invoked, the
 * lambda builds three sample categories with one child each and wraps them in a
 * TestCategoriesViewModel. It then remembers two do-nothing callbacks and passes the view model
 * and callbacks to CategoriesScreen.
 */
package de.vallador.app.ui.categories;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import de.vallador.shared.ui.categories.CategoriesContract;
import de.vallador.shared.ui.categories.CategoriesViewModel;
import de.vallador.shared.ui.categories.Category;
import de.vallador.shared.ui.categories.TestCategoriesViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ComposableSingletons$CategoriesScreenKt {
    public static final ComposableSingletons$CategoriesScreenKt INSTANCE = new ComposableSingletons$CategoriesScreenKt();
    /**
     * Created during static initialisation, so every caller of the getter shares this single
     * lambda object rather than a fresh one.
     */
    private static Function2<Composer, Integer, Unit> previewContent = (Function2) ComposableLambdaKt.composableLambdaInstance(-2053291777,
            false, CategoriesPreviewContent.INSTANCE);

    private ComposableSingletons$CategoriesScreenKt() {
    }

    // Preview content: the categories screen backed by a test view model with sample categories.
    static final class CategoriesPreviewContent implements Function2 {
        static final CategoriesPreviewContent INSTANCE = new CategoriesPreviewContent();

        CategoriesPreviewContent() {
        }

        @Override
        public Object invoke(Object o, Object o1) {
            // Bridges the untyped Function2 call to the typed overload below; the second argument
            // must be a Number, and the result is always Unit.
            invoke((Composer) o, ((Number) o1).intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(Composer $composer, int $changed) {
            // Work is skipped only when the low two bits of $changed equal 2 and the composer
            // reports skipping. For example, 6 gives 6 & 3 = 2 and may skip, while 1 gives 1 and
            // always runs the body.
            if (($changed & 3) == 2 && $composer.getSkipping()) {
                $composer.skipToGroupEnd();
                return;
            }
            // Tracing is started only if a trace is active, and the matching traceEventEnd at the
            // bottom uses the same check.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-2053291777, $changed, -1,
                        "de.vallador.app.ui.categories.ComposableSingletons$CategoriesScreenKt.lambda$-2053291777.<anonymous> (CategoriesScreen.kt:213)");
            }
            // The sample categories are rebuilt on every run that is not skipped; nothing here is
            // remembered.
            List subCategories1 = CollectionsKt.listOf(new Category("Subcategory 1", "subcategory-1", "subcategory-1", CollectionsKt.emptyList(), false, 0, 48, null));
            Category category1 = new Category("Category 1", "category-1", "category-1", subCategories1, true, 0, 32, null);
            List subCategories2 = CollectionsKt.listOf(new Category("Subcategory 2", "subcategory-2", "subcategory-2", CollectionsKt.emptyList(), false, 0, 48, null));
            Category category2 = new Category("Category 2", "category-2", "category-2", subCategories2, true, 0, 32, null);
            List subCategories3 = CollectionsKt.listOf(new Category("Subcategory 3", "subcategory-2", "subcategory-2", CollectionsKt.emptyList(), false, 0, 48, null));
            Category category3 = new Category("Category 3", "category-2", "category-2", subCategories3, false, 0, 32, null);
            // A new view model is constructed on each execution, unlike the two callbacks below,
            // which are cached by the composer.
            CategoriesViewModel mockViewModel = new TestCategoriesViewModel(new CategoriesContract.State(false, CollectionsKt.listOf(category1, category2, category3), 1, null));
            $composer.startReplaceGroup(1849434622);
            // On first composition rememberedValue returns the Empty sentinel, so the no-op is
            // stored; later recompositions get the stored object back, giving CategoriesScreen the
            // same callback instance each time.
            Object backAction = $composer.rememberedValue();
            if (backAction == Composer.Companion_2.getEmpty()) {
                backAction = (Function0<Unit>) CategoriesPreviewContent::noOp;
                $composer.updateRememberedValue(backAction);
            }
            $composer.endReplaceGroup();
            $composer.startReplaceGroup(1849434622);
            // Same remember pattern as above, here for the two-argument category callback.
            Object categoryAction = $composer.rememberedValue();
            if (categoryAction == Composer.Companion_2.getEmpty()) {
                categoryAction = (Function2<String, String, Unit>) CategoriesPreviewContent::noOpCategoryClick;
                $composer.updateRememberedValue(categoryAction);
            }
            $composer.endReplaceGroup();
            // The remembered values are held as Object and are cast back to their function types
            // for this call.
            CategoriesScreenKt.CategoriesScreen(null, mockViewModel, (Function0) backAction, (Function2) categoryAction, $composer, 3456, 1);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }

        static Unit noOp() {
            return Unit.INSTANCE;
        }

        static Unit noOpCategoryClick(String categoryId, String categoryName) {
            // Both arguments are otherwise ignored, but a null for either one still makes this
            // check throw.
            Intrinsics.checkNotNullParameter(categoryId, "<unused var>");
            Intrinsics.checkNotNullParameter(categoryName, "<unused var>");
            return Unit.INSTANCE;
        }
    }

    /**
     * Returns the instance created at class load, never a new lambda.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_2053291777$androidApp_germanyRelease() {
        return previewContent;
    }
}
