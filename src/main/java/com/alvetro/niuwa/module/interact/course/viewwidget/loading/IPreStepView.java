/*
 * Adds progress and text updates plus source file, destination file, save directory and prefix to
 * the unzip callbacks.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.loading;

import java.io.File;

public interface IPreStepView extends UnzipFileInterface {

    public void updateProgress(int progress);

    public void updateText(String text);

    public File getSrcFile();

    public File getDestFile();

    public String getSaveDir();

    public String getPrefix();
}
