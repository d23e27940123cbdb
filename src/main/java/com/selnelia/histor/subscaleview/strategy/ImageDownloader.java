/*
 * Chooses which of three image variants (small, big, original) to fetch through Glide, based on
 * the flags ImageData keeps in the cache-policy table, and can fetch a smaller variant first as a
 * placeholder. start() picks the route, and the three getImage overloads run the blocking Glide
 * download on an IO thread and handle the result on the Android main thread. The placeholder
 * overload chains into the with-holder overload when the placeholder succeeds, or into the direct
 * overload when it fails. In either of those, a failed BIG fetch falls back to requesting the
 * original. Results go to the ImageData's callback, and each successful BIG or ORIGINAL download
 * is recorded back through changeDB.
 */
package com.selnelia.histor.subscaleview.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;
import com.selnelia.histor.logger.XLog;
import com.selnelia.histor.ui.view.GlideProgress.ProgressModelLoader;
import com.selnelia.histor.utils.UmAppUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageDownloader {

    /**
     * Minimum file length in bytes for a download to count as usable; a 60-byte file, for example,
     * is treated as a failure and deleted.
     */
    public static final int VALID_IMAGE_SIZE = 100;
    public static final String TAG = "ImageDownloader";
    private ImageData imageData;

    /**
     * Passed to onFail when a fetch without a placeholder finally fails.
     */
    public static class NotExistException extends Exception {}
    /**
     * Passed to onFail instead of NotExistException when the failing fetch already had a
     * placeholder file.
     */
    public static class ToastException extends Exception {}

    /**
     * The variant being fetched; value is a label that appears here only in log messages.
     */
    public enum Image {
        SMALL("小缩略图"), BIG("大缩略图"), ORIGINAL("原图");

        String value;

        Image(String value) {
            this.value = value;
        }
    }

    /**
     * The reference is kept as is, and the getters read its fields only when they run, so later
     * changes to the data are visible to fetches still in progress.
     */
    public ImageDownloader(ImageData data) {
        imageData = data;
    }

    /**
     * Returns without calling the callback when data is null, any of the three URLs is empty, or
     * no callback is set. Otherwise it starts exactly one getImage call, which returns immediately
     * and delivers its result later.
     */
    public void start() {
        if (imageData != null) {
            if (TextUtils.isEmpty(imageData.getOriginalUrl()) || TextUtils.isEmpty(imageData.getBigUrl())
                    || TextUtils.isEmpty(imageData.getSmallUrl()) || imageData.getCallback() == null) {
                return;
            }

            // The ORIGINAL type always fetches the original with the progress loader. It uses the
            // big thumbnail as placeholder when that is flagged, and the small one otherwise.
            // Strategy is not consulted on this path.
            if (imageData.getType() == ImageData.Type.ORIGINAL) {
                UmAppUtil.onLookPic("lookPhoto_original");
                //以缩略图占位获取原图
                Getter holderGetter = imageData.isHasBig() ? new Getter() {
                    @Override
                    public File get() throws Exception {
                        return Glide.with(imageData.getContext()).load(imageData.getBigUrl())
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                } : new Getter() {
                    @Override
                    public File get() throws Exception {
                        return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                };

                getImage(new Getter() {
                    @Override
                    public File get() throws Exception {
                        return Glide.with(imageData.getContext())
                                .using(new ProgressModelLoader(imageData.getHandler()))
                                .load(imageData.getOriginalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                }, holderGetter, Image.ORIGINAL);

            } else {
                // Any other type, including a null type, lands here and prefers what the cache
                // flags say is already downloaded.
                if (imageData.isHasOriginal()) {
                    UmAppUtil.onLookPic("lookPhoto_original");
                    //有原图
                    if (imageData.isHasSmall() && imageData.getStrategy() == ImageData.Strategy.HOLDER) {
                        //有小缩略图
                        Getter holderGetter = new Getter() {
                            @Override
                            public File get() throws Exception {
                                return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        };

                        // The small thumbnail is used as placeholder only when it is flagged and
                        // the strategy is HOLDER. With NONE, or without the small flag, the
                        // original is loaded directly.
                        getImage(new Getter() {
                            @Override
                            public File get() throws Exception {
                                // Unlike the ORIGINAL-type request, this one is built without
                                // ProgressModelLoader, so the handler is not attached.
                                return Glide.with(imageData.getContext()).load(imageData.getOriginalUrl())
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        }, holderGetter, Image.ORIGINAL);
                        KLog.e("策略是 小缩略图占位取原图");

                    } else {
                        getImage(new Getter() {
                            @Override
                            public File get() throws Exception {
                                return Glide.with(imageData.getContext()).load(imageData.getOriginalUrl())
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        }, Image.ORIGINAL);
                        KLog.e("策略是 直接显示原图");
                    }

                } else {
                    // The original is not flagged, so the big thumbnail becomes the target.
                    UmAppUtil.onLookPic("lookPhoto_big");
                    //没原图
                    if (imageData.isHasBig()) {
                        //有大缩略图
                        getImage(new Getter() {
                            // A flagged big thumbnail is loaded directly with no placeholder. If
                            // it turns out missing or too small, getImage falls back to the
                            // original.
                            @Override
                            public File get() throws Exception {
                                return Glide.with(imageData.getContext()).load(imageData.getBigUrl())
                                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        }, Image.BIG);
                        KLog.e("策略是 直接显示大缩略图");
                    } else {
                        // Only when the big thumbnail is not flagged does its request carry the
                        // progress handler; both branches below use this getter as the target.
                        Getter holderGetter = new Getter() {
                            @Override
                            public File get() throws Exception {
                                return Glide.with(imageData.getContext())
                                        .using(new ProgressModelLoader(imageData.getHandler()))
                                        .load(imageData.getBigUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                            }
                        };
                        // Despite its variable name, holderGetter is passed first, as the target
                        // getter. The small getter goes second, as the placeholder, matching the
                        // (getter, holderGetter, image) parameter order.
                        if (imageData.isHasSmall()) {
                            //有小缩略图
                            getImage(holderGetter, new Getter() {
                                @Override
                                public File get() throws Exception {
                                    return Glide.with(imageData.getContext()).load(imageData.getSmallUrl())
                                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                }
                            }, Image.BIG);
                            KLog.e("策略是 小缩略图占位取大缩略图");
                        } else {
                            getImage(holderGetter, Image.BIG);
                            KLog.e("策略是 直接显示大缩略图");
                        }
                    }
                }
            }

            // Written right after dispatch, before any result arrives, because every getImage call
            // above is asynchronous.
            XLog.e(TAG, "开始获取图片：" + imageData.getPath());
        }
    }

    /**
     * Direct fetch without a placeholder. A file counts as a result only if it exists and has at
     * least VALID_IMAGE_SIZE bytes. On success it calls onSuc(file, image) and then records the
     * flag. A failed BIG fetch retries as ORIGINAL with progress, and any other failure reports
     * NotExistException.
     */
    private void getImage(final Getter getter, final Image image) {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    // get() blocks until Glide finishes the download, which is why subscribe runs
                    // on Schedulers.io(). A thrown exception is routed to onError rather than
                    // escaping.
                    e.onNext(getter.get());
                    e.onComplete();
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        if (file != null && file.exists() && file.length() >= VALID_IMAGE_SIZE) {
                            imageData.getCallback().onSuc(file, image);
                            XLog.e(TAG, "直接获取图片成功，path = " + imageData.getPath() + ", 类型为 " + image.value);
                            // Flags are written only after the callback returns, and only for a
                            // file that passed the size check.
                            changeDB(image);
                        } else {
                            // A BIG failure does not reach the callback; it starts a request for
                            // the original instead. Only that request's failure calls onFail, so
                            // this chain makes at most two requests.
                            if (Image.BIG.equals(image)) {
                                getImage(new Getter() {
                                    @Override
                                    public File get() throws Exception {
                                        return Glide.with(imageData.getContext())
                                                .using(new ProgressModelLoader(imageData.getHandler()))
                                                .load(imageData.getOriginalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                    }
                                }, Image.ORIGINAL);
                                XLog.e(TAG, "直接获取大缩略图失败，url = " + imageData.getBigUrl() + ", file = "
                                        + (file == null || !file.exists() ? "不存在" : file.getAbsolutePath()) + "，并开始请求原图");

                            } else {
                                // The else covers ORIGINAL, the only other variant passed to this
                                // overload in this class.
                                imageData.getCallback().onFail(new NotExistException());
                                XLog.e(TAG, "直接获取原图失败，url = " + imageData.getOriginalUrl() + ", file = "
                                        + (file == null || !file.exists() ? "不存在" : file.getAbsolutePath()));
                            }
                            // The rejected file is removed after the fallback has been scheduled;
                            // that asynchronous fallback does not wait for the deletion.
                            if (file != null) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The fallback depends only on the requested variant, not on the kind of
                        // exception.
                        if (Image.BIG.equals(image)) {
                            getImage(new Getter() {
                                @Override
                                public File get() throws Exception {
                                    return Glide.with(imageData.getContext())
                                            .using(new ProgressModelLoader(imageData.getHandler()))
                                            .load(imageData.getOriginalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                }
                            }, Image.ORIGINAL);
                            XLog.e(TAG, "直接获取大缩略图失败，url = " + imageData.getBigUrl() + ", exception = " + e + "，并开始请求原图");

                        } else {
                            imageData.getCallback().onFail(new NotExistException());
                            XLog.e(TAG, "直接获取原图失败，url = " + imageData.getOriginalUrl() + ", exception = " + e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Fetch while a placeholder file already exists, following the same flow as the direct
     * overload. Success calls the three-argument onSuc, and final failure reports ToastException
     * instead of NotExistException. The BIG-to-ORIGINAL fallback keeps passing the same holder.
     */
    private void getImage(final Getter getter, final Image image, final File holder) {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    e.onNext(getter.get());
                    e.onComplete();
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        if (file != null && file.exists() && file.length() >= VALID_IMAGE_SIZE) {
                            // The argument order is (fetched file, placeholder), which maps onto
                            // the interface's (cache, result) parameter names.
                            imageData.getCallback().onSuc(file, holder, image);
                            XLog.e(TAG, "存在占位时获取获取图片成功，path = " + imageData.getPath() + ", 类型为 " + image.value);
                            changeDB(image);
                        } else {
                            if (Image.BIG.equals(image)) {
                                getImage(new Getter() {
                                    @Override
                                    public File get() throws Exception {
                                        return Glide.with(imageData.getContext())
                                                .using(new ProgressModelLoader(imageData.getHandler()))
                                                .load(imageData.getOriginalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                    }
                                }, Image.ORIGINAL, holder);
                                XLog.e(TAG, "存在占位时获取大缩略图失败，url = " + imageData.getBigUrl() + ", file = "
                                        + (file == null || !file.exists() ? "不存在" : file.getAbsolutePath()) + "，并开始请求原图");

                            } else {
                                // Reached only for ORIGINAL, either directly or after a BIG
                                // fallback, since callers pass only BIG or ORIGINAL.
                                imageData.getCallback().onFail(new ToastException());
                                XLog.e(TAG, "存在占位时获取原图失败，url = " + imageData.getOriginalUrl() + ", file = "
                                        + (file == null || !file.exists() ? "不存在" : file.getAbsolutePath()));
                            }
                            // The undersized or missing download is deleted; the placeholder file
                            // is left untouched.
                            if (file != null) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The same fallback as in onNext, and the placeholder is still carried
                        // along.
                        if (Image.BIG.equals(image)) {
                            getImage(new Getter() {
                                @Override
                                public File get() throws Exception {
                                    return Glide.with(imageData.getContext())
                                            .using(new ProgressModelLoader(imageData.getHandler()))
                                            .load(imageData.getOriginalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                }
                            }, Image.ORIGINAL, holder);
                            XLog.e(TAG, "存在占位时获取大缩略图失败，url = " + imageData.getBigUrl() + ", exception = " + e + "，并开始请求原图");

                        } else {
                            imageData.getCallback().onFail(new ToastException());
                            XLog.e(TAG, "存在占位时获取原图失败，path = " + imageData.getOriginalUrl() + ", exception = " + e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Placeholder-first fetch: holderGetter runs first, and its outcome decides the next step. A
     * valid placeholder leads to the with-holder overload for the target. A missing, undersized or
     * failed placeholder leads to the direct overload, so the target is requested either way. The
     * two downloads therefore run one after the other, never in parallel.
     */
    private void getImage(final Getter getter, final Getter holderGetter, final Image image) {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> e) {
                try {
                    // Only the placeholder is fetched here; getter is passed on to the follow-up
                    // call.
                    e.onNext(holderGetter.get());
                    e.onComplete();
                } catch (Exception exception) {
                    e.onError(exception);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        if (file != null && file.exists() && file.length() >= VALID_IMAGE_SIZE) {
                            // For a BIG target, the placeholder is reported on its own as SMALL
                            // before the big fetch starts. For ORIGINAL, the placeholder, which
                            // may be the big thumbnail, reaches the callback only together with
                            // the final result.
                            if (image == Image.BIG) {
                                imageData.getCallback().onSuc(file, Image.SMALL);
                                getImage(getter, image, file);
                            } else {
                                getImage(getter, image, file);
                            }
                            XLog.e(TAG, "嵌套获取先获取小缩略图成功，path = " + imageData.getPath() + "开始以小缩略图占位获取 " + image.value);
                        } else {
                            // The placeholder is rejected, so the target is fetched directly and
                            // the rejected file is deleted.
                            getImage(getter, image);
                            XLog.e(TAG, "嵌套获取先获取小缩略图失败，url = " + imageData.getSmallUrl() + ", file = "
                                    + (file == null || !file.exists() ? "不存在" : file.getAbsolutePath()) + "，并开始直接获取 " + image.value);
                            if (file != null) {
                                file.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No placeholder file exists to delete here; the target is fetched
                        // directly.
                        getImage(getter, image);
                        XLog.e(TAG, "嵌套获取先获取小缩略图失败，url = " + imageData.getSmallUrl() + ", e = " + e + "，并开始直接获取 " + image.value);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * A deferred, blocking download. Each implementation in this class returns the file Glide
     * downloaded for one URL.
     */
    interface Getter {
        File get() throws Exception;
    }

    /**
     * Persists which variant now exists so a later start() can take a cached route. SMALL has no
     * branch, so a successful placeholder is not recorded here.
     */
    private void changeDB(Image image) {
        if (Image.BIG == image) {
            imageData.setHasBig();
        } else if (Image.ORIGINAL == image) {
            imageData.setHasOriginal();
        }
    }
}
