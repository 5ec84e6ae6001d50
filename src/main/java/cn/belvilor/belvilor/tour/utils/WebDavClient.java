package cn.belvilor.belvilor.tour.utils;

import android.util.Log;

import com.github.sardine.DavResource;
import com.github.sardine.Sardine;
import com.github.sardine.SardineFactory;
import com.github.sardine.impl.SardineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * WebDAV客户端工具类
 * 用于连接和操作WebDAV服务器
 */
public class WebDavClient {
    
    private static final String TAG = "WebDavClient";
    
    private Sardine sardine;
    private String baseUrl;
    private String username;
    private String password;
    
    /**
     * 构造函数
     * @param baseUrl WebDAV服务器基础URL
     * @param username 用户名
     * @param password 密码
     */
    public WebDavClient(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        // Credentials are bound once here; the username and password fields are not read again by
        // this class.
        this.sardine = SardineFactory.begin(username, password);
    }
    
    /**
     * 测试连接是否成功
     * @return true: 连接成功, false: 连接失败
     */
    public boolean testConnection() {
        try {
            // 尝试列出根目录内容来测试连接
            sardine.list(baseUrl);
            return true;
        } catch (SardineException e) {
            // SardineException is a subtype of IOException, so it has to be caught before the
            // IOException clause.
            Log.e(TAG, "WebDAV connection failed with status code: " + e.getStatusCode(), e);
            return false;
        } catch (IOException e) {
            Log.e(TAG, "WebDAV connection failed with IOException", e);
            return false;
        } catch (Exception e) {
            Log.e(TAG, "WebDAV connection failed with unknown error", e);
            return false;
        }
    }
    
    /**
     * 列出指定路径下的资源
     * @param path WebDAV服务器上的路径
     * @return 资源列表
     * @throws IOException 如果操作失败
     */
    public List<DavResource> listResources(String path) throws IOException {
        String url = baseUrl + (path.startsWith("/") ? path : "/" + path);
        return sardine.list(url);
    }
    
    /**
     * 创建目录
     * @param path 要创建的目录路径
     * @throws IOException 如果操作失败
     */
    public void createDirectory(String path) throws IOException {
        String url = baseUrl + (path.startsWith("/") ? path : "/" + path);
        sardine.createDirectory(url);
    }
    
    /**
     * 上传文件
     * @param localFilePath 本地文件路径
     * @param remotePath 远程文件路径
     * @throws IOException 如果操作失败
     */
    public void uploadFile(String localFilePath, String remotePath) throws IOException {
        String url = baseUrl + (remotePath.startsWith("/") ? remotePath : "/" + remotePath);
        File localFile = new File(localFilePath);
        
        // A missing local file throws FileNotFoundException before any request is sent.
        try (FileInputStream fis = new FileInputStream(localFile)) {
            sardine.put(url, fis);
        }
    }
    
    /**
     * 下载文件
     * @param remotePath 远程文件路径
     * @param localFilePath 本地文件路径
     * @throws IOException 如果操作失败
     */
    public void downloadFile(String remotePath, String localFilePath) throws IOException {
        String url = baseUrl + (remotePath.startsWith("/") ? remotePath : "/" + remotePath);
        
        // An existing file at localFilePath is truncated and overwritten.
        try (InputStream is = sardine.get(url);
             FileOutputStream fos = new FileOutputStream(localFilePath)) {
            
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        }
    }
    
    /**
     * 获取文件输入流
     * @param remotePath 远程文件路径
     * @return 文件输入流
     * @throws IOException 如果操作失败
     */
    public InputStream getInputStream(String remotePath) throws IOException {
        String url = baseUrl + (remotePath.startsWith("/") ? remotePath : "/" + remotePath);
        // The caller owns the returned stream and must close it.
        return sardine.get(url);
    }
    
    /**
     * 删除资源
     * @param remotePath 远程资源路径
     * @throws IOException 如果操作失败
     */
    public void deleteResource(String remotePath) throws IOException {
        String url = baseUrl + (remotePath.startsWith("/") ? remotePath : "/" + remotePath);
        sardine.delete(url);
    }
    
    /**
     * 检查资源是否存在
     * @param remotePath 远程资源路径
     * @return true: 存在, false: 不存在
     */
    public boolean exists(String remotePath) {
        try {
            // Any exception counts as "not found", including bad credentials and network errors.
            String url = baseUrl + (remotePath.startsWith("/") ? remotePath : "/" + remotePath);
            sardine.list(url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 获取基础URL
     * @return 基础URL
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
