package com.mivavo.learningjapan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivavo.learningjapan.entry.GeneralEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start (README): launches the manifest's launcher activity as Android would,
 * lets it copy the database and open Home, prints the topics Home lists and writes
 * target/home.png. Not a test: run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent home = nextStarted();
        System.out.println("started " + home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().visible().get();
        ListView list = activity.findViewById(R.id.listcategory);
        waitFor(() -> list.getAdapter() != null);
        waitFor(() -> true);
        ListAdapter topics = list.getAdapter();
        for (int i = 0; i < topics.getCount(); i++) {
            GeneralEntry topic = (GeneralEntry) topics.getItem(i);
            System.out.println("topic: " + topic.getTitle() + " - " + topic.getTranslate());
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
