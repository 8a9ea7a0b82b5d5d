package com.alvetro.niuwa.module.mcphonics.detail;

/**
 * The lesson share page of the other share-page variant (see MCPhonicsDetailFragment, which picks
 * one of the two once per install), and the page opened when a sub-lesson's score is raised. It
 * shows the same page as NewMcPcLessonSharePageActivity.
 */
public class McPcLessonSharePageActivity extends NewMcPcLessonSharePageActivity {
}
