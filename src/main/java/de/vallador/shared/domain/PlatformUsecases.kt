package de.vallador.shared.domain

import de.vallador.shared.data.network.platform.PlatformInfo
import de.vallador.shared.data.repository.PlatformRepository
import de.vallador.shared.data.repository.UserRepository
import de.vallador.shared.ui.categories.Category
import de.vallador.shared.ui.main.PlatformDesign
import de.vallador.shared.utils.Task
import kotlinx.coroutines.flow.Flow

// The selected platform's info, design, texts and categories.

class GetPlatformDesignDataFlowUsecase(private val platformRepository: PlatformRepository) {
    operator fun invoke(): Flow<PlatformDesign?> = platformRepository.platformDesignFlow
}

class GetPlatformDesignUsecase(private val platformRepository: PlatformRepository) {
    suspend operator fun invoke() = platformRepository.getPlatformDesign()
}

class GetPlatformTextsUsecase(private val platformRepository: PlatformRepository) {
    suspend operator fun invoke() = platformRepository.getPlatformTexts()
}

/**
 * The info of the selected platform; it also updates the stored platform, which the platform flow
 * then carries.
 */
class GetPlatformInfoUsecase(
    private val platformRepository: PlatformRepository,
    private val userRepository: UserRepository,
) {
    suspend operator fun invoke(): Task<PlatformInfo> {
        val platformInfo = platformRepository.getPlatformInfo()
        userRepository.reloadPlatformData()
        return platformInfo?.let { Task.Success(it) } ?: Task.Failed(IllegalStateException("no platform info"))
    }
}

/**
 * The platform's categories. A category with subcategories gets "ALL_OFFERS_TAG" first, which
 * opens all of its offers.
 */
class GetCategoriesUsecase(private val platformRepository: PlatformRepository) {
    suspend operator fun invoke(): List<Category> =
        platformRepository.requestGetPlatformCategories().map { category ->
            val url = category.url.orEmpty()
            val subcategories = category.children.filter { it.name != null }
                .map { Category(it.name!!, it.url.orEmpty()) }
            Category(
                name = category.name!!,
                url = url,
                subcategories = if (subcategories.isEmpty()) subcategories else listOf(Category("ALL_OFFERS_TAG", url)) + subcategories,
            )
        }
}
