/*
 * Draws the support screen only from a SupportState and reports every tap upward as a SupportEvent
 * through onEvent, so the screen keeps no state of its own apart from the scroll position. The
 * header is always shown. Below it, isLoading decides between a centered loader and a scrollable
 * list. That list shows each question in state order, then a knowledge-base link, then a contact
 * block, and each one is wired to its own event.
 */
package com.elnorel.elnorel.ui.account_tab.support

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.PaddingValues
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_tab.support.components.QuestionItem
import com.elnorel.elnorel.ui.compose.components.button.BmxButton
import com.elnorel.elnorel.ui.compose.components.header.BmxDetailsHeader
import com.elnorel.elnorel.ui.compose.components.loading.CircleLoader
import com.elnorel.elnorel.ui.compose.theme.AppTheme

/**
 * The default onEvent ignores all events, so a caller that leaves it out gets a screen whose
 * buttons do nothing.
 */
@Composable
fun SupportScreen(
	state: SupportState,
	modifier: Modifier = Modifier,
	onEvent: (SupportEvent) -> Unit = {},
) {
	Surface(
		modifier = modifier,
	) {
		Column(
			modifier = Modifier
				.background(
					AppTheme.themeSpecs.colorFamily.backgroundLv1,
				),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			// The header's close icon is the only source of NavigateBack, and it stays clickable
			// even while loading.
			SupportScreenHeader {
				onEvent.invoke(SupportEvent.NavigateBack)
			}
			when {
				// While loading, the questions and both action sections are not composed, so none
				// of their events can fire until isLoading turns false.
				state.isLoading -> {
					Spacer(modifier = Modifier.height(36.dp))
					CircleLoader(
						modifier = Modifier.align(Alignment.CenterHorizontally),
					)
				}

				else -> {
					// Only this inner column scrolls, so the header stays fixed. The resource and
					// contact sections come after the questions, so a long list pushes them below
					// the visible area.
					Column(
						modifier = Modifier
							.verticalScroll(
								rememberScrollState(),
							),
						verticalArrangement = Arrangement.Top,
						horizontalAlignment = Alignment.Start,
					) {
						// Each QuestionClicked carries the question object itself. An empty list
						// leaves the two sections directly under the header.
						state.questions.forEach {
							QuestionItem(
								question = it,
								onClick = {
									onEvent.invoke(SupportEvent.QuestionClicked(it))
								},
							)
						}
						ResidentResourcesItem {
							onEvent.invoke(SupportEvent.ResidentResources)
						}
						BottomButtonItem {
							onEvent.invoke(SupportEvent.ContactSupport)
						}
					}
				}
			}
		}
	}
}

@Composable
private fun SupportScreenHeader(
	modifier: Modifier = Modifier,
	onBackClick: () -> Unit = {},
) {
	// The close icon goes in the trailing slot with a null content description, so accessibility
	// services read no label for it.
	BmxDetailsHeader(
		modifier = modifier,
		title = stringResource(R.string.support_title),
		trailing = {
			IconButton(
				onClick = onBackClick,
				modifier = Modifier
					.padding(end = 24.dp)
					.size(20.dp),
			) {
				Image(
					imageVector = ImageVector.vectorResource(id = R.drawable.ic_close),
					contentDescription = null,
					contentScale = ContentScale.Crop,
				)
			}
		},
	)
}

@Composable
private fun ResidentResourcesItem(
	onClick: () -> Unit = {},
) {
	Column(
		modifier = Modifier
			.fillMaxWidth()
			.padding(
				horizontal = 24.dp,
				vertical = 16.dp,
			),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start,
	) {
		Text(
			text = stringResource(R.string.support_additional_resources_text),
			color = AppTheme.themeSpecs.colorFamily.content,
			style = AppTheme.textStyles.body,
		)
		Spacer(modifier = Modifier.height(4.dp))
		// Zero content padding lines up the link text with the 24 dp-padded body text above,
		// instead of indenting it by the button's default padding.
		TextButton(
			onClick = onClick,
			contentPadding = PaddingValues(0.dp),
		) {
			Text(
				text = stringResource(R.string.support_search_in_knowledge_base_btn),
				style = AppTheme.textStyles.linkHeading,
				color = AppTheme.themeSpecs.colorFamily.content,
			)
		}
	}
}

@Composable
private fun BottomButtonItem(
	onClick: () -> Unit = {},
) {
	// The background is applied before fillMaxWidth and padding, so the inverse color fills the
	// whole width and the full 34 dp inset, forming a contrasting block at the end of the scroll
	// content.
	Column(
		modifier = Modifier
			.background(AppTheme.themeSpecs.colorFamily.backgroundInverseLv1)
			.fillMaxWidth()
			.padding(
				horizontal = 34.dp,
				vertical = 34.dp,
			),
		horizontalAlignment = Alignment.CenterHorizontally,
		verticalArrangement = Arrangement.Top,
	) {
		Text(
			text = stringResource(R.string.support_need_additional_help),
			color = AppTheme.themeSpecs.colorFamily.contentInverse,
			fontSize = 24.sp,
			style = AppTheme.textStyles.body,
		)
		Spacer(modifier = Modifier.height(12.dp))
		BmxButton(
			text = stringResource(R.string.support_contact_elnorel_support),
			onClick = onClick,
		)
	}
}
